/*
 * Writes VoIP's SIP proxy port to ProxyServerPort of VoIPBasic_Common; VoipSet sends null as empty
 * text.
 */
package com.ralvivan.support.newonu.cmd.gather.typeC;

/**
 * Writes the SIP proxy's port.
 */
class CmdEGSetVoIPBasicSIPProxyPort extends VoipSet {

    CmdEGSetVoIPBasicSIPProxyPort() {
        super(Cmd1Enum.EG_SET_VOIPBASIC_SIPPROXYADDR_PORT, VoipAttr.ProxyServerPort);
    }
}
