package com.ralvivan.support.newonu.cmd.gather.typeBBosa;

/**
 * 设置 RDPA 的 WAN 类型 (EPON/GPON)
 */
public class CmdEGPspSetRdpaWanType extends BroadcomCmd.CliSet {
    public CmdEGPspSetRdpaWanType() {
        super(Cmd1Enum.EG_SET_PSP_SET_RDPAWANTYPE, "pspctl set RdpaWanType %s", 1);
    }
}
