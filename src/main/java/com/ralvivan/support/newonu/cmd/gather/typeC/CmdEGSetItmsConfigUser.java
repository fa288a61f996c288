package com.ralvivan.support.newonu.cmd.gather.typeC;

/**
 * Sets the user name the ONU gives the ACS.
 */
class CmdEGSetItmsConfigUser extends CfgSet {

    CmdEGSetItmsConfigUser() {
        super(Cmd1Enum.EG_SET_TR069ACS_USERNAME, "Cwmp_Entry", "Username");
    }
}
