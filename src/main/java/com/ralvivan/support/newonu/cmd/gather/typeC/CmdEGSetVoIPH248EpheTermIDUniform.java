package com.ralvivan.support.newonu.cmd.gather.typeC;

/**
 * Writes whether ephemeral termination ids are uniform.
 */
class CmdEGSetVoIPH248EpheTermIDUniform extends VoipSet {

    CmdEGSetVoIPH248EpheTermIDUniform() {
        super(Cmd1Enum.EG_SET_VOIDH248_EPHEMERALTERMIDUNIFORM, VoipAttr.EphemeralTermIDUniform);
    }
}
