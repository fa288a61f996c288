package com.ralvivan.support.newonu.cmd.gather.typeC;

/**
 * Writes the SIP outbound proxy's port.
 */
class CmdEGSetVoIPBasicSIPOutProxyPort extends VoipSet {

    CmdEGSetVoIPBasicSIPOutProxyPort() {
        super(Cmd1Enum.EG_SET_VOIPBASIC_SIPOUTBOUNDPROXYADDR_PORT, VoipAttr.OutboundProxyPort);
    }
}
