package com.ralvivan.support.newonu.cmd.gather.typeC;

/**
 * Restarts the ONU; what was not saved is lost.
 */
class CmdEGReboot extends Action {

    CmdEGReboot() {
        super(Cmd1Enum.EG_REBOOT, WRITE_WAIT, "reboot");
    }
}
