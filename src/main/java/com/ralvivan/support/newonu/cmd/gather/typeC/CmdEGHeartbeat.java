package com.ralvivan.support.newonu.cmd.gather.typeC;

/**
 * Tells the ONU the tester is still attached.
 */
class CmdEGHeartbeat extends Action {

    CmdEGHeartbeat() {
        super(Cmd1Enum.EG_HEARTBEAT, 0, "heartbeat");
    }
}
