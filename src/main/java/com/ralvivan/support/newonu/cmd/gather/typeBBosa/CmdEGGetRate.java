/*
 * Reads the PON rate as an Integer from the "Rate" line of "pon rate".
 */
package com.ralvivan.support.newonu.cmd.gather.typeBBosa;

import com.ralvivan.support.newonu.cmd.util.BaseOnuTool;

import java.text.ParseException;

/** PON 速率 (Mbit/s): "Rate: 1000". */
public class CmdEGGetRate extends BroadcomCmd.LabelGet {
    public CmdEGGetRate() {
        super(Cmd1Enum.EG_GET_RATE, "pon rate", "Rate");
    }

    @Override
    public <V> V parse(String str) throws ParseException {
        String rate = super.parse(str);
        // A value isNumber refuses ends as a ParseException, not a NumberFormatException from
        // Integer.valueOf.
        if (!BaseOnuTool.isNumber(rate)) {
            throw new ParseException("not a rate: " + rate, 0);
        }
        // For example, "Rate: 1000" yields 1000.
        return (V) Integer.valueOf(rate);
    }
}
