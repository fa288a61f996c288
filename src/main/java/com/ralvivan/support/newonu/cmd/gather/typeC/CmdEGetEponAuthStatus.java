package com.ralvivan.support.newonu.cmd.gather.typeC;

import com.ralvivan.support.openapi.onu.bean.EponAuthStatus;

import java.text.ParseException;

/**
 * The EPON registration: its state and the LLID the OLT gave, "cfg show EPON_ONU".
 */
class CmdEGetEponAuthStatus extends BaseCmd {

    CmdEGetEponAuthStatus() {
        super(Cmd1Enum.E_GET_AUTHSTATUS, 0);
    }

    @Override
    public <V> V parse(String str) throws ParseException {
        return (V) new EponAuthStatus(field(str, "State"), field(str, "LLID"));
    }

    @Override
    public String genCmd(Object... obj) {
        return "cfg show EPON_ONU";
    }
}
