package com.ralvivan.support.newonu.cmd.gather.typeC;

/**
 * Writes the standby media gateway controller's port.
 */
class CmdEGSetVoIPh248SBMGControlPort extends VoipSet {

    CmdEGSetVoIPh248SBMGControlPort() {
        super(Cmd1Enum.EG_SET_VOIPH248_SBMGCONTROLER_PORT, VoipAttr.SBMGControlerPort);
    }
}
