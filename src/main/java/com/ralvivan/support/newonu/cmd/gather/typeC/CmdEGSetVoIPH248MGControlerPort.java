package com.ralvivan.support.newonu.cmd.gather.typeC;

/**
 * Writes the media gateway controller's port.
 */
class CmdEGSetVoIPH248MGControlerPort extends VoipSet {

    CmdEGSetVoIPH248MGControlerPort() {
        super(Cmd1Enum.EG_SET_VOIPH248_MGCONTROLER_PORT, VoipAttr.MGControlerPort);
    }
}
