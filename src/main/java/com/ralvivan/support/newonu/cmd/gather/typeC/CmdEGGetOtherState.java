/*
 * Sends "ddmi 2" and copies Temperature, Voltage and Bias, as text, into an OtherStatistics.
 */
package com.ralvivan.support.newonu.cmd.gather.typeC;

import com.ralvivan.support.openapi.onu.bean.OtherStatistics;

import java.text.ParseException;

/**
 * The optical module's second diagnostics page, "ddmi 2": temperature, supply voltage and laser
 * bias current.
 */
class CmdEGGetOtherState extends BaseCmd {

    CmdEGGetOtherState() {
        super(Cmd1Enum.EG_GET_DDMI2, 0);
    }

    @Override
    public <V> V parse(String str) throws ParseException {
        OtherStatistics statistics = new OtherStatistics();
        // Each field() call parses the full reply again and throws a ParseException if that
        // attribute is missing, so no partial result is returned.
        statistics.setTemperature(field(str, "Temperature"));
        statistics.setVoltage(field(str, "Voltage"));
        statistics.setBias(field(str, "Bias"));
        return (V) statistics;
    }

    @Override
    public String genCmd(Object... obj) {
        return "ddmi 2";
    }
}
