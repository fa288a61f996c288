package com.ralvivan.support.newonu.cmd.gather.typeC;

/**
 * Applies the basic voice nodes (common and line 0).
 */
class CmdEGSetVoIPBasicCommit extends Action {

    CmdEGSetVoIPBasicCommit() {
        super(Cmd1Enum.EG_SET_VOIPBASIC_COMMIT, WRITE_WAIT, "cfg commit VoIPBasic");
    }
}
