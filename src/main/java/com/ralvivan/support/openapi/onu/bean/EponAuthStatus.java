package com.ralvivan.support.openapi.onu.bean;

/** EPON registration on the OLT: the registration state and the LLID it was given. */
public class EponAuthStatus {
    private final String regStatus;
    private final String llid;

    public EponAuthStatus(String regStatus, String llid) {
        this.regStatus = regStatus;
        this.llid = llid;
    }

    public String getRegStatus() {
        return regStatus;
    }

    public String getLlid() {
        return llid;
    }
}
