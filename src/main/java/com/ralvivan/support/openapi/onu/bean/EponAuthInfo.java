package com.ralvivan.support.openapi.onu.bean;

/** EPON authentication: the ONU's MAC address. */
public class EponAuthInfo {
    private final String mac;

    public EponAuthInfo(String mac) {
        this.mac = mac;
    }

    public String getMac() {
        return mac;
    }
}
