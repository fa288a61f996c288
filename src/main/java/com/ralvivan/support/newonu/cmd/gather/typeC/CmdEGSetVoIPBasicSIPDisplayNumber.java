package com.ralvivan.support.newonu.cmd.gather.typeC;

/**
 * Writes line 0's display number (IMS).
 */
class CmdEGSetVoIPBasicSIPDisplayNumber extends VoipSet {

    CmdEGSetVoIPBasicSIPDisplayNumber() {
        super(Cmd1Enum.EG_SET_VOIPBASIC_SIPDISPLAYNUMBER, VoipAttr.SIPDisplayNumber);
    }
}
