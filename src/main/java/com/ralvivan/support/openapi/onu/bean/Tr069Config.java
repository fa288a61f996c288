/*
 * Holds the five TR-069 ACS settings as immutable values fixed at construction. The constructor's
 * parameters are all strings in field order, so swapped user and password arguments would pass
 * unnoticed.
 */
package com.ralvivan.support.openapi.onu.bean;

/** The ONU's TR-069 management server (ACS) settings. */
public class Tr069Config {
    private final String url;
    /**
     * This user and password are the credentials the ONU presents to the ACS.
     */
    private final String acsUser;
    private final String acsPassword;
    /**
     * This user and password are the credentials the ACS must present with a connection request to
     * the ONU.
     */
    private final String requestUser;
    private final String requestPassword;

    public Tr069Config(String url, String acsUser, String acsPassword, String requestUser, String requestPassword) {
        this.url = url;
        this.acsUser = acsUser;
        this.acsPassword = acsPassword;
        this.requestUser = requestUser;
        this.requestPassword = requestPassword;
    }

    public String getUrl() {
        return url;
    }

    public String getAcsUser() {
        return acsUser;
    }

    public String getAcsPassword() {
        return acsPassword;
    }

    public String getRequestUser() {
        return requestUser;
    }

    public String getRequestPassword() {
        return requestPassword;
    }
}
