/*
 * Writes attribute URL of node Cwmp_Entry through CfgSet's cfg set command.
 */
package com.ralvivan.support.newonu.cmd.gather.typeC;

/**
 * Sets the ACS URL.
 */
class CmdEGSetItmsConfigURL extends CfgSet {

    CmdEGSetItmsConfigURL() {
        super(Cmd1Enum.EG_SET_TR069ACS_URL, "Cwmp_Entry", "URL");
    }
}
