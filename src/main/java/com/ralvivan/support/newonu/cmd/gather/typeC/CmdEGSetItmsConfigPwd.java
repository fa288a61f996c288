package com.ralvivan.support.newonu.cmd.gather.typeC;

/**
 * Sets the password the ONU gives the ACS.
 */
class CmdEGSetItmsConfigPwd extends CfgSet {

    CmdEGSetItmsConfigPwd() {
        super(Cmd1Enum.EG_SET_TR069ACS_PASSWORD, "Cwmp_Entry", "Password");
    }
}
