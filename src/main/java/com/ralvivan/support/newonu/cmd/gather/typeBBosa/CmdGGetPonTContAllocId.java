/*
 * Reads the Alloc ID from the same "gpon tcont" reply the T-CONT count uses.
 */
package com.ralvivan.support.newonu.cmd.gather.typeBBosa;

/**
 * 读取 T-CONT 的 Alloc ID
 */
public class CmdGGetPonTContAllocId extends BroadcomCmd.LabelGet {
    public CmdGGetPonTContAllocId() {
        super(Cmd1Enum.G_GET_PON_TCONT_ALLOCID, "gpon tcont", "Alloc ID");
    }
}
