package com.ralvivan.support.newonu.cmd.gather.typeC;

/**
 * Sets the GPON (PLOAM) password.
 */
class CmdGSetGPONPassword extends CfgSet {

    CmdGSetGPONPassword() {
        super(Cmd1Enum.G_SET_GPON_PASSWORD, "GPON_ONU", "Password");
    }
}
