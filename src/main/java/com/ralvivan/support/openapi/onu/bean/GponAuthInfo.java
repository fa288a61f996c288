/*
 * Holds an immutable GPON serial number and password, both fixed at construction. Neither value is
 * checked.
 */
package com.ralvivan.support.openapi.onu.bean;

/** GPON authentication: serial number and password. */
public class GponAuthInfo {
    private final String sn;
    private final String password;

    public GponAuthInfo(String sn, String password) {
        this.sn = sn;
        this.password = password;
    }

    public String getSn() {
        return sn;
    }

    public String getPassword() {
        return password;
    }
}
