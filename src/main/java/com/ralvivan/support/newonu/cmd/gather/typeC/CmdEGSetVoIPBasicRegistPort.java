/*
 * Takes VoIP's registrar port through VoipAttr.RegistrarServerPort and writes it to node
 * VoIPBasic_Common.
 */
package com.ralvivan.support.newonu.cmd.gather.typeC;

/**
 * Writes the SIP registrar's port.
 */
class CmdEGSetVoIPBasicRegistPort extends VoipSet {

    CmdEGSetVoIPBasicRegistPort() {
        super(Cmd1Enum.EG_SET_VOIPBASIC_REGISTSERVER_PORT, VoipAttr.RegistrarServerPort);
    }
}
