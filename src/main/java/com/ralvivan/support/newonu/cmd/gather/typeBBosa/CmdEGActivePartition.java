package com.ralvivan.support.newonu.cmd.gather.typeBBosa;

/**
 * 下次启动 EPON 或 GPON 镜像
 */
public class CmdEGActivePartition extends BroadcomCmd.CliSet {
    public CmdEGActivePartition() {
        super(Cmd1Enum.EG_ACTIVE_PARTITION, "active %s", 1);
    }
}
