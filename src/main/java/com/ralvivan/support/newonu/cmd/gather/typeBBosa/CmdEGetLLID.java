/*
 * Reads the EPON LLID from the "LLID" line of "epon status".
 */
package com.ralvivan.support.newonu.cmd.gather.typeBBosa;

/**
 * 读取 EPON LLID
 */
public class CmdEGetLLID extends BroadcomCmd.LabelGet {
    public CmdEGetLLID() {
        super(Cmd1Enum.E_GET_PON_INFO_LLID, "epon status", "LLID");
    }
}
