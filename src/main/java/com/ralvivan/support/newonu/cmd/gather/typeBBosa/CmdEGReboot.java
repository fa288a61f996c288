/*
 * Sends "reboot" through CliSet with no arguments, matching the count 0.
 */
package com.ralvivan.support.newonu.cmd.gather.typeBBosa;

/**
 * 重启
 */
public class CmdEGReboot extends BroadcomCmd.CliSet {
    public CmdEGReboot() {
        super(Cmd1Enum.EG_REBOOT, "reboot", 0);
    }
}
