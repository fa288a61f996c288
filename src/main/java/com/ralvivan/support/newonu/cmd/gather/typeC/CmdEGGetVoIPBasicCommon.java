package com.ralvivan.support.newonu.cmd.gather.typeC;

/**
 * Reads the voice protocol, registrar and proxies.
 */
class CmdEGGetVoIPBasicCommon extends VoipGet {

    CmdEGGetVoIPBasicCommon() {
        super(Cmd1Enum.EG_GET_VOIPBASICCOMMON, VoipAttr.Node.BASIC);
    }
}
