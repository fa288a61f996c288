/*
 * A mutable holder filled through setters. Each field stays null until it is set, and all three
 * are kept as strings with no parsing or range check.
 */
package com.ralvivan.support.openapi.onu.bean;

/** GPON registration on the OLT: ONU id, ONU state (O1..O7) and authentication state. */
public class GponAuthStatus {
    private String ponId;
    private String regStatus;
    /**
     * This authentication state is kept apart from the O1..O7 state held in regStatus.
     */
    private String registerAuthState;

    public String getPonId() {
        return ponId;
    }

    public void setPonId(String ponId) {
        this.ponId = ponId;
    }

    public String getRegStatus() {
        return regStatus;
    }

    public void setRegStatus(String regStatus) {
        this.regStatus = regStatus;
    }

    public String getRegisterAuthState() {
        return registerAuthState;
    }

    public void setRegisterAuthState(String registerAuthState) {
        this.registerAuthState = registerAuthState;
    }
}
