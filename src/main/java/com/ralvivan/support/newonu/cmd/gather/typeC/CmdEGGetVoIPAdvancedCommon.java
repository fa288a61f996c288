package com.ralvivan.support.newonu.cmd.gather.typeC;

/**
 * Reads the IMS SIP domain.
 */
class CmdEGGetVoIPAdvancedCommon extends VoipGet {

    CmdEGGetVoIPAdvancedCommon() {
        super(Cmd1Enum.EG_GET_VOIPADVANCEDCOMMON, VoipAttr.Node.ADVANCED);
    }
}
