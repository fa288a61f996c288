package com.ralvivan.support.openapi.onu.bean;

/** VoIP figures shared by the ONU families. */
public class VoIPCommon {

    public enum VoipStatus {
        initializing
    }
}
