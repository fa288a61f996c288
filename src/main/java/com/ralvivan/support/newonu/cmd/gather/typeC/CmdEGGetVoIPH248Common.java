package com.ralvivan.support.newonu.cmd.gather.typeC;

/**
 * Reads the H.248 gateway settings.
 */
class CmdEGGetVoIPH248Common extends VoipGet {

    CmdEGGetVoIPH248Common() {
        super(Cmd1Enum.EG_GET_VOIPH248_COMMON, VoipAttr.Node.H248);
    }
}
