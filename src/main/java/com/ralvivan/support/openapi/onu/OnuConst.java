package com.ralvivan.support.openapi.onu;

/** Constants of the ONU API. */
public final class OnuConst {

    public enum PonType {
        EPON, GPON
    }

    /** The service an ONU's LAN side simulates. */
    public enum SimulationMode {
        NONE, INTERNET, IPTV, UNKNOWN
    }

    private OnuConst() {
    }
}
