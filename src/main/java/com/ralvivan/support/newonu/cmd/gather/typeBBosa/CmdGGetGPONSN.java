/*
 * Reads the ONU's GPON serial number through the shared LabelGet handling.
 */
package com.ralvivan.support.newonu.cmd.gather.typeBBosa;

/**
 * 读取 GPON SN
 */
public class CmdGGetGPONSN extends BroadcomCmd.LabelGet {
    public CmdGGetGPONSN() {
        super(Cmd1Enum.G_GET_GPON_SN, "gpon sn", "SN");
    }
}
