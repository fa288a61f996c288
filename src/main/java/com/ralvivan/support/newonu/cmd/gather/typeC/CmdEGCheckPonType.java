package com.ralvivan.support.newonu.cmd.gather.typeC;

import com.ralvivan.support.openapi.onu.OnuConst;

/**
 * The PON type the ONU runs (the active partition's): "cfg get XPON_Common PonMode".
 */
class CmdEGCheckPonType extends CfgGet {

    CmdEGCheckPonType() {
        super(Cmd1Enum.EG_CHECK_PON_TYPE, "XPON_Common", "PonMode");
    }

    @Override
    Object convert(String value) {
        return valueOf(OnuConst.PonType.class, value);
    }
}
