/*
 * A VoipSet for SIPDisplayName: a null display name in the VoIP argument is sent as empty.
 */
package com.ralvivan.support.newonu.cmd.gather.typeC;

/**
 * Writes line 0's display name.
 */
class CmdEGSetVoIPBasicSIPDisplayName extends VoipSet {

    CmdEGSetVoIPBasicSIPDisplayName() {
        // The node and attribute names both come from VoipAttr.SIPDisplayName.
        super(Cmd1Enum.EG_SET_VOIPBASIC_SIPDISPLAYNAME, VoipAttr.SIPDisplayName);
    }
}
