/*
 * Reads optical module voltage from the "Voltage" line of "laser show".
 */
package com.ralvivan.support.newonu.cmd.gather.typeBBosa;

/**
 * 光模块电压
 */
public class CmdEGGetVoltage extends BroadcomCmd.LabelGet {
    public CmdEGGetVoltage() {
        super(Cmd1Enum.EG_GET_VOLTAGE, "laser show", "Voltage");
    }
}
