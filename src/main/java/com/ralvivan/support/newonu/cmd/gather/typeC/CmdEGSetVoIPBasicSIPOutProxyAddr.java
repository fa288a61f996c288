/*
 * Writes VoIP's outbound proxy to OutboundProxy of node VoIPBasic_Common; a null value becomes an
 * empty string.
 */
package com.ralvivan.support.newonu.cmd.gather.typeC;

/**
 * Writes the SIP outbound proxy.
 */
class CmdEGSetVoIPBasicSIPOutProxyAddr extends VoipSet {

    CmdEGSetVoIPBasicSIPOutProxyAddr() {
        super(Cmd1Enum.EG_SET_VOIPBASIC_SIPOUTBOUNDPROXYADDR, VoipAttr.OutboundProxy);
    }
}
