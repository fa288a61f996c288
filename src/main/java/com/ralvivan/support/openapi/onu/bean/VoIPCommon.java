package com.ralvivan.support.openapi.onu.bean;

/**
 * Values the ONU's voice service uses.
 */
public class VoIPCommon {

    /** The signalling the voice line uses. */
    public enum SIPProtocol {
        SIP, IMSSIP, H248
    }

    /** The voice line's state, as TR-104 names it. */
    public enum VoipStatus {
        up, initializing, registering, unregistering, error, testing, quiescent, disabled
    }
}
