/*
 * Holds a LOID fixed at construction and a password that can be replaced later.
 */
package com.ralvivan.support.openapi.onu.bean;

/** LOID authentication: the logical ONU id and its password. */
public class LoidAuthInfo {
    private final String loid;
    /**
     * Unlike loid, this field is not final, so setPassword can change it after construction.
     */
    private String password;

    public LoidAuthInfo(String loid, String password) {
        this.loid = loid;
        this.password = password;
    }

    public String getLoid() {
        return loid;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
