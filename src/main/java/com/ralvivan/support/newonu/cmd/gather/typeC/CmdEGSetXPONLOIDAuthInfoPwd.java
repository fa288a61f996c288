/*
 * Writes attribute Password of node XPON_LOIDAuth, the node that also holds the LOID.
 */
package com.ralvivan.support.newonu.cmd.gather.typeC;

/**
 * Sets the LOID password.
 */
class CmdEGSetXPONLOIDAuthInfoPwd extends CfgSet {

    CmdEGSetXPONLOIDAuthInfoPwd() {
        super(Cmd1Enum.EG_SET_XPON_LOID_AUTH_INFO_PWD, "XPON_LOIDAuth", "Password");
    }
}
