package com.ralvivan.support.newonu.cmd.gather.typeC;

/**
 * Applies the GPON ONU node (the authentication password).
 */
class CmdEGSetCMCCCommitGponONU extends Action {

    CmdEGSetCMCCCommitGponONU() {
        super(Cmd1Enum.EG_SET_COMMIT_GPON_ONU, WRITE_WAIT, "cfg commit GPON_ONU");
    }
}
