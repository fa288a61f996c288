/*
 * Sends "active show" like CmdEGActiveShow but reads the "Running Image" line instead.
 */
package com.ralvivan.support.newonu.cmd.gather.typeBBosa;

/**
 * 正在运行的镜像
 */
public class CmdEGActiveShowReal extends BroadcomCmd.LabelGet {
    public CmdEGActiveShowReal() {
        super(Cmd1Enum.EG_ACTIVE_SHOW_REAL, "active show", "Running Image");
    }
}
