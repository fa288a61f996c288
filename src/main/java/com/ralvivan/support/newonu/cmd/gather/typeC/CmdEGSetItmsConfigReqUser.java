package com.ralvivan.support.newonu.cmd.gather.typeC;

/**
 * Sets the user name the ACS gives in connection requests.
 */
class CmdEGSetItmsConfigReqUser extends CfgSet {

    CmdEGSetItmsConfigReqUser() {
        super(Cmd1Enum.EG_SET_TR069ACS_CONNECTION_REQUEST_USERNAME, "Cwmp_Entry", "ConnectionRequestUsername");
    }
}
