/*
 * Reads laser bias current from the "Bias" line of "laser show".
 */
package com.ralvivan.support.newonu.cmd.gather.typeBBosa;

/**
 * 光模块偏置电流
 */
public class CmdEGGetBias extends BroadcomCmd.LabelGet {
    public CmdEGGetBias() {
        super(Cmd1Enum.EG_GET_BIAS, "laser show", "Bias");
    }
}
