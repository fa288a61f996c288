package com.ralvivan.support.newonu.cmd.gather.typeBBosa;

/** 是否融合 PON (一个镜像同时支持 EPON 和 GPON): "Fuse PON: 1" or "Fuse PON: 0". */
public class CmdEGCheckFusePon extends BroadcomCmd.FlagGet {
    public CmdEGCheckFusePon() {
        super(Cmd1Enum.EG_GET_FUSE_PON, "fusepon show", "Fuse PON");
    }
}
