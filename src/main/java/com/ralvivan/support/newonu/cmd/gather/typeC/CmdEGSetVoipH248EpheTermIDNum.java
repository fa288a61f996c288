package com.ralvivan.support.newonu.cmd.gather.typeC;

/**
 * Writes the number of ephemeral termination ids.
 */
class CmdEGSetVoipH248EpheTermIDNum extends VoipSet {

    CmdEGSetVoipH248EpheTermIDNum() {
        super(Cmd1Enum.EG_SET_VOIDH248_EPHEMERALTERMIDNUM, VoipAttr.EphemeralTermIDNum);
    }
}
