/*
 * Writes the VoIP argument's pre-proxy server to PreproxyServer of node VoIPBasic_Common, through
 * VoipSet.
 */
package com.ralvivan.support.newonu.cmd.gather.typeC;

/**
 * Writes the SIP pre-proxy server.
 */
class CmdEGSetVoIPBasicPreprxServer extends VoipSet {

    CmdEGSetVoIPBasicPreprxServer() {
        super(Cmd1Enum.EG_SET_VOIPBASIC_SIPPREPRXSERVER, VoipAttr.PreproxyServer);
    }
}
