package com.ralvivan.support.newonu.cmd.gather.typeBBosa;

/**
 * 从 TFTP 服务器升级固件 (PON 类型, 文件, 服务器)
 */
public class CmdEGTFTPUpdateSoftVersion extends BroadcomCmd.CliSet {
    public CmdEGTFTPUpdateSoftVersion() {
        super(Cmd1Enum.EG_TFTP_UPDATE_VERSION, "upgrade --pon %s --file %s --server %s", 3);
    }
}
