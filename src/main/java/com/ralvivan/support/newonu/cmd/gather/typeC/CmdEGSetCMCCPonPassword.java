package com.ralvivan.support.newonu.cmd.gather.typeC;

/**
 * Sets the GPON ONU's authentication password; applied by the GPON ONU commit.
 */
class CmdEGSetCMCCPonPassword extends CfgSet {

    CmdEGSetCMCCPonPassword() {
        super(Cmd1Enum.EG_SET_CMCC_GPON_ONU_PASSWORD, "GPON_ONU", "AuthPassword");
    }
}
