package com.ralvivan.support.newonu.cmd.gather.typeC;

/**
 * Puts the ONU's configuration back to its factory values.
 */
class CmdEGClear extends Action {

    CmdEGClear() {
        super(Cmd1Enum.EG_CLEAR, WRITE_WAIT, "clear");
    }
}
