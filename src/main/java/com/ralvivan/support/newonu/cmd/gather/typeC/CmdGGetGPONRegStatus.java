package com.ralvivan.support.newonu.cmd.gather.typeC;

import com.ralvivan.support.openapi.onu.bean.GponAuthStatus;

import java.text.ParseException;

/**
 * The GPON registration: the ONU id the OLT gave and the ONU state (O1..O7), "cfg show GPON_ONU".
 */
class CmdGGetGPONRegStatus extends BaseCmd {

    CmdGGetGPONRegStatus() {
        super(Cmd1Enum.G_GET_GPON_REG, 0);
    }

    @Override
    public <V> V parse(String str) throws ParseException {
        GponAuthStatus status = new GponAuthStatus();
        status.setPonId(field(str, "OnuId"));
        status.setRegStatus(field(str, "State"));
        return (V) status;
    }

    @Override
    public String genCmd(Object... obj) {
        return "cfg show GPON_ONU";
    }
}
