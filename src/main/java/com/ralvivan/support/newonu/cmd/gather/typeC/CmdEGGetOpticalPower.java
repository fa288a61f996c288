/*
 * Sends "ddmi 1" and copies the RxPower and TxPower values, as text, into an OpticalPower.
 */
package com.ralvivan.support.newonu.cmd.gather.typeC;

import com.ralvivan.support.openapi.onu.bean.OpticalPower;

import java.text.ParseException;

/**
 * The optical module's first diagnostics page, "ddmi 1": received and transmitted power (dBm).
 */
class CmdEGGetOpticalPower extends BaseCmd {

    CmdEGGetOpticalPower() {
        super(Cmd1Enum.EG_GET_DDMI1, 0);
    }

    @Override
    public <V> V parse(String str) throws ParseException {
        OpticalPower power = new OpticalPower();
        // field() reparses the whole reply per call and throws when either attribute is absent.
        power.setRxPower(field(str, "RxPower"));
        power.setTxPower(field(str, "TxPower"));
        return (V) power;
    }

    @Override
    public String genCmd(Object... obj) {
        return "ddmi 1";
    }
}
