package com.ralvivan.support.newonu.cmd.gather.typeC;

/**
 * Writes the voice protocol (SIP, IMSSIP or H248).
 */
class CmdEGSetVoIPBasicSIPProtocol extends VoipSet {

    CmdEGSetVoIPBasicSIPProtocol() {
        super(Cmd1Enum.EG_SET_VOIPBASIC_SIPPROTOCOL, VoipAttr.SIPProtocol);
    }
}
