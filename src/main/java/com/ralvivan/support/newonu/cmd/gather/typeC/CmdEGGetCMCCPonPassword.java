package com.ralvivan.support.newonu.cmd.gather.typeC;

/**
 * The GPON ONU's authentication password.
 */
class CmdEGGetCMCCPonPassword extends CfgGet {

    CmdEGGetCMCCPonPassword() {
        super(Cmd1Enum.EG_GET_CMCC_GPON_ONU_PASSWORD, "GPON_ONU", "AuthPassword");
    }
}
