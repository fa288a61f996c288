/*
 * Reads the image set for next boot from the "Active Image" line.
 */
package com.ralvivan.support.newonu.cmd.gather.typeBBosa;

/**
 * 下次启动的镜像
 */
public class CmdEGActiveShow extends BroadcomCmd.LabelGet {
    public CmdEGActiveShow() {
        super(Cmd1Enum.EG_ACTIVE_SHOW, "active show", "Active Image");
    }
}
