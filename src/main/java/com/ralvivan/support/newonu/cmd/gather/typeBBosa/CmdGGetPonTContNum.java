/*
 * Reads the T-CONT count from the "gpon tcont" reply's "T-CONT Count" label.
 */
package com.ralvivan.support.newonu.cmd.gather.typeBBosa;

/**
 * 读取 T-CONT 数量
 */
public class CmdGGetPonTContNum extends BroadcomCmd.LabelGet {
    public CmdGGetPonTContNum() {
        super(Cmd1Enum.G_GET_PON_TCONT_COUNT, "gpon tcont", "T-CONT Count");
    }
}
