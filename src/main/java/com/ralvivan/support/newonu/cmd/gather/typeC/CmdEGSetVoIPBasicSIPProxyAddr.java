/*
 * Writes VoIP's SIP proxy to ProxyServer of node VoIPBasic_Common, through VoipSet.
 */
package com.ralvivan.support.newonu.cmd.gather.typeC;

/**
 * Writes the SIP proxy.
 */
class CmdEGSetVoIPBasicSIPProxyAddr extends VoipSet {

    CmdEGSetVoIPBasicSIPProxyAddr() {
        super(Cmd1Enum.EG_SET_VOIPBASIC_SIPPROXYADDR, VoipAttr.ProxyServer);
    }
}
