package com.ralvivan.support.newonu.cmd.gather.typeC;

import com.ralvivan.support.openapi.onu.bean.LoidAuthStatus;

/**
 * The OLT's answer to the LOID authentication, "cfg get XPON_LOIDAuth AuthStatus": the code is
 * the AuthStatus's ordinal; an unknown code counts as FAIL.
 */
class CmdEGGetXPONLoidAuthStatus extends CfgGet {

    CmdEGGetXPONLoidAuthStatus() {
        super(Cmd1Enum.EG_GET_XPON_LOID_AUTH_STATUS, "XPON_LOIDAuth", "AuthStatus");
    }

    @Override
    Object convert(String value) {
        LoidAuthStatus.AuthStatus status = byCode(LoidAuthStatus.AuthStatus.class, value);
        return new LoidAuthStatus(status == null ? LoidAuthStatus.AuthStatus.FAIL : status);
    }
}
