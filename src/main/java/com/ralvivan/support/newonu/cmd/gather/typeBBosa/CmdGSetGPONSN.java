/*
 * Writes a new GPON serial number, placed into the format's %s.
 */
package com.ralvivan.support.newonu.cmd.gather.typeBBosa;

/**
 * 设置 GPON SN
 */
public class CmdGSetGPONSN extends BroadcomCmd.CliSet {
    public CmdGSetGPONSN() {
        super(Cmd1Enum.G_SET_GPON_SN, "gpon sn %s", 1);
    }
}
