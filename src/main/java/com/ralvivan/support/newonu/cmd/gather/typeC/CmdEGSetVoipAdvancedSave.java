package com.ralvivan.support.newonu.cmd.gather.typeC;

/**
 * Applies the advanced voice node (IMS domain).
 */
class CmdEGSetVoipAdvancedSave extends Action {

    CmdEGSetVoipAdvancedSave() {
        super(Cmd1Enum.EG_SET_VOIPADVANCED_COMMIT, WRITE_WAIT, "cfg commit VoIPAdvanced");
    }
}
