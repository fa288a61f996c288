package com.ralvivan.support.newonu.cmd.gather.typeC;

/**
 * Writes the IMS SIP domain.
 */
class CmdEGSetVoIPAdvancedSIPDomain extends VoipSet {

    CmdEGSetVoIPAdvancedSIPDomain() {
        super(Cmd1Enum.EG_SET_VOIPADVANCED_SIPDOMAIN, VoipAttr.SIPDomain);
    }
}
