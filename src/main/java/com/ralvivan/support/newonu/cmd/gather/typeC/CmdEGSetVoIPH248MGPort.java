package com.ralvivan.support.newonu.cmd.gather.typeC;

/**
 * Writes the media gateway's port.
 */
class CmdEGSetVoIPH248MGPort extends VoipSet {

    CmdEGSetVoIPH248MGPort() {
        super(Cmd1Enum.EG_SET_VOIPH248_MGPORT, VoipAttr.MGPort);
    }
}
