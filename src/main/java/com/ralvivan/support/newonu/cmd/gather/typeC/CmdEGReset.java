package com.ralvivan.support.newonu.cmd.gather.typeC;

/**
 * Restarts the ONU so that a newly activated partition takes over.
 */
class CmdEGReset extends Action {

    CmdEGReset() {
        super(Cmd1Enum.EG_RESET, WRITE_WAIT, "reset");
    }
}
