/*
 * Reads attribute AuthStatus of node GPON_ONU through CfgGet, then wraps the raw value in a
 * GponAuthStatus.
 */
package com.ralvivan.support.newonu.cmd.gather.typeC;

import com.ralvivan.support.openapi.onu.bean.GponAuthStatus;

/**
 * The GPON authentication state: "cfg get GPON_ONU AuthStatus".
 */
class CmdGGetGPONAuthStatus extends CfgGet {

    CmdGGetGPONAuthStatus() {
        super(Cmd1Enum.G_GET_AUTHSTATUS, "GPON_ONU", "AuthStatus");
    }

    /**
     * Only the register auth state is filled in; the ONU id and registration state come from "cfg
     * show GPON_ONU".
     */
    @Override
    Object convert(String value) {
        GponAuthStatus status = new GponAuthStatus();
        status.setRegisterAuthState(value);
        return status;
    }
}
