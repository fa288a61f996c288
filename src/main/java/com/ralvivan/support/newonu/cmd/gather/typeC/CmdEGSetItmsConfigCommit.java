package com.ralvivan.support.newonu.cmd.gather.typeC;

/**
 * Applies the TR-069 ACS settings.
 */
class CmdEGSetItmsConfigCommit extends Action {

    CmdEGSetItmsConfigCommit() {
        super(Cmd1Enum.EG_SET_ITMSCONFIG_COMMIT, WRITE_WAIT, "cfg commit Cwmp_Entry");
    }
}
