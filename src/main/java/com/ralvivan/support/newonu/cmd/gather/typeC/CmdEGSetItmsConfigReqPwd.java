package com.ralvivan.support.newonu.cmd.gather.typeC;

/**
 * Sets the password the ACS gives in connection requests.
 */
class CmdEGSetItmsConfigReqPwd extends CfgSet {

    CmdEGSetItmsConfigReqPwd() {
        super(Cmd1Enum.EG_SET_TR069ACS_CONNECTION_REQUEST_PASSWORD, "Cwmp_Entry", "ConnectionRequestPassword");
    }
}
