/*
 * Reads Password of GPON_ONU through CfgGet, keeping CfgGet's own conversion of the value.
 */
package com.ralvivan.support.newonu.cmd.gather.typeC;

/**
 * The GPON (PLOAM) password.
 */
class CmdGGetGPONPassword extends CfgGet {

    CmdGGetGPONPassword() {
        super(Cmd1Enum.G_GET_GPON_PASSWORD, "GPON_ONU", "Password");
    }
}
