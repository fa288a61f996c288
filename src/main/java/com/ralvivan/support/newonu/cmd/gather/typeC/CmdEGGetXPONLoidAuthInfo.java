package com.ralvivan.support.newonu.cmd.gather.typeC;

import com.ralvivan.support.newonu.cmd.util.BaseOnuTool;
import com.ralvivan.support.openapi.onu.OnuConst;
import com.ralvivan.support.openapi.onu.bean.LoidAuthInfo;

import java.text.ParseException;

/**
 * The LOID and its password as the given PON type's authentication uses them: "cfg show
 * GPON_LOIDAuth" or "cfg show EPON_LOIDAuth". The ONU holds them in its XPON node and answers only
 * for the PON type it runs.
 */
class CmdEGGetXPONLoidAuthInfo extends BaseCmd {

    CmdEGGetXPONLoidAuthInfo() {
        super(Cmd1Enum.EG_GET_XPON_LOID_AUTH_INFO, 0);
    }

    @Override
    public <V> V parse(String str) throws ParseException {
        return (V) new LoidAuthInfo(field(str, "LOID"), field(str, "Password"));
    }

    @Override
    public String genCmd(Object... obj) {
        OnuConst.PonType type = (OnuConst.PonType) BaseOnuTool.checkParams(1, obj)[0];
        return "cfg show " + type.name() + "_LOIDAuth";
    }
}
