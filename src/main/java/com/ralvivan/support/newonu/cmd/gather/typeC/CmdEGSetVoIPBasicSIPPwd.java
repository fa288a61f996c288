package com.ralvivan.support.newonu.cmd.gather.typeC;

/**
 * Writes line 0's SIP password.
 */
class CmdEGSetVoIPBasicSIPPwd extends VoipSet {

    CmdEGSetVoIPBasicSIPPwd() {
        super(Cmd1Enum.EG_SET_VOIPBASIC_SIPPASSWORD, VoipAttr.SIPPassword);
    }
}
