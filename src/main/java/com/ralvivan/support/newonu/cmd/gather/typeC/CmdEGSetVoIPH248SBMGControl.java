package com.ralvivan.support.newonu.cmd.gather.typeC;

/**
 * Writes the standby media gateway controller.
 */
class CmdEGSetVoIPH248SBMGControl extends VoipSet {

    CmdEGSetVoIPH248SBMGControl() {
        super(Cmd1Enum.EG_SET_VOIPH248_SBMGCONTROLER, VoipAttr.SBMGControler);
    }
}
