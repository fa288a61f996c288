/*
 * Reads the service simulation mode from the "Test Mode" line of "testmode".
 */
package com.ralvivan.support.newonu.cmd.gather.typeBBosa;

import com.ralvivan.support.openapi.onu.OnuConst;

import java.text.ParseException;

/** 读取业务仿真模式: "Test Mode: 0" internet, "Test Mode: 1" IPTV. */
public class CmdEGGetSimulationMode extends BroadcomCmd.LabelGet {
    public CmdEGGetSimulationMode() {
        super(Cmd1Enum.EG_GET_SIMULATION_MODE, "testmode", "Test Mode");
    }

    @Override
    public <V> V parse(String str) throws ParseException {
        String mode = super.parse(str);
        // Only the exact strings "1" and "0" map to IPTV and INTERNET; any other value, such as
        // "2", gives UNKNOWN instead of throwing.
        return (V) ("1".equals(mode) ? OnuConst.SimulationMode.IPTV
                : "0".equals(mode) ? OnuConst.SimulationMode.INTERNET : OnuConst.SimulationMode.UNKNOWN);
    }
}
