package com.ralvivan.support.newonu.cmd.gather.typeC;

/**
 * Enables or disables voice line 0.
 */
class CmdEGSetVoIPBasicPortEnable extends VoipSet {

    CmdEGSetVoIPBasicPortEnable() {
        super(Cmd1Enum.EG_SET_VOIPBASIC_PORTENABLE, VoipAttr.Enable);
    }
}
