/*
 * Reads the base MAC address from the "Base MAC" line of "addr".
 */
package com.ralvivan.support.newonu.cmd.gather.typeBBosa;

/**
 * 读取基础 MAC
 */
public class CmdEGGetBaseMac extends BroadcomCmd.LabelGet {
    public CmdEGGetBaseMac() {
        super(Cmd1Enum.EG_GET_BASE_MAC, "addr", "Base MAC");
    }
}
