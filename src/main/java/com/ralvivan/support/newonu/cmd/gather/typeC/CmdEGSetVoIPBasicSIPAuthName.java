package com.ralvivan.support.newonu.cmd.gather.typeC;

/**
 * Writes line 0's SIP authentication name.
 */
class CmdEGSetVoIPBasicSIPAuthName extends VoipSet {

    CmdEGSetVoIPBasicSIPAuthName() {
        super(Cmd1Enum.EG_SET_VOIPBASIC_SIPAUTHNAME, VoipAttr.SIPAuthName);
    }
}
