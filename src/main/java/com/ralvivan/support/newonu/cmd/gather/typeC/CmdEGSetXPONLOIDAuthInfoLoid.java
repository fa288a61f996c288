package com.ralvivan.support.newonu.cmd.gather.typeC;

/**
 * Sets the LOID the ONU authenticates with.
 */
class CmdEGSetXPONLOIDAuthInfoLoid extends CfgSet {

    CmdEGSetXPONLOIDAuthInfoLoid() {
        super(Cmd1Enum.EG_SET_XPON_LOID_AUTH_INFO_LOID, "XPON_LOIDAuth", "LOID");
    }
}
