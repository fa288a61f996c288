package com.ralvivan.support.newonu.cmd.gather.typeC;

/**
 * Writes the media gateway controller.
 */
class CmdEGSetVoIPH248MGControler extends VoipSet {

    CmdEGSetVoIPH248MGControler() {
        super(Cmd1Enum.EG_SET_VOIPH248_MGCONTROLER, VoipAttr.MGControler);
    }
}
