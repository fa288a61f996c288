/*
 * Sends "save" through CliSet; the template takes no arguments, hence 0.
 */
package com.ralvivan.support.newonu.cmd.gather.typeBBosa;

/**
 * 保存配置
 */
public class CmdEGSaveDB extends BroadcomCmd.CliSet {
    public CmdEGSaveDB() {
        super(Cmd1Enum.EG_SET_SAVE_DB, "save", 0);
    }
}
