/*
 * Reads the optical module temperature from the "Temperature" line of "laser show".
 */
package com.ralvivan.support.newonu.cmd.gather.typeBBosa;

/**
 * 光模块温度
 */
public class CmdEGGetTemperature extends BroadcomCmd.LabelGet {
    public CmdEGGetTemperature() {
        super(Cmd1Enum.EG_GET_TEMPERATURE, "laser show", "Temperature");
    }
}
