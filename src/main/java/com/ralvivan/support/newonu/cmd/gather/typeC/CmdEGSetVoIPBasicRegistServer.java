/*
 * Writes VoIP's registrar to RegistrarServer of node VoIPBasic_Common, through VoipSet and
 * VoipAttr.
 */
package com.ralvivan.support.newonu.cmd.gather.typeC;

/**
 * Writes the SIP registrar.
 */
class CmdEGSetVoIPBasicRegistServer extends VoipSet {

    CmdEGSetVoIPBasicRegistServer() {
        super(Cmd1Enum.EG_SET_VOIPBASIC_REGISTSERVER, VoipAttr.RegistrarServer);
    }
}
