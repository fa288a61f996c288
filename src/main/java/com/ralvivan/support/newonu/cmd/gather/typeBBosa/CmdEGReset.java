/*
 * Sends "reset" through CliSet; the template has no %s slots, hence 0.
 */
package com.ralvivan.support.newonu.cmd.gather.typeBBosa;

/**
 * 重启使配置生效
 */
public class CmdEGReset extends BroadcomCmd.CliSet {
    public CmdEGReset() {
        super(Cmd1Enum.EG_RESET, "reset", 0);
    }
}
