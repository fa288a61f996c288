package com.ralvivan.support.openapi.onu.bean;

/** The OLT's answer to the ONU's LOID authentication. */
public class LoidAuthStatus {

    /** Ordered by the code the ONU reports (0 success, 1 fail, 2 LOID conflict, ...). */
    public enum AuthStatus {
        SUCCESS, FAIL, FAIL_AUTH_LOID_CONFLICT, FAIL_AUTH_LOID_NOT_EXIST, FAIL_AUTH_PASSWORD_ERROR,
        FAIL_AUTH_REGISTER_COMPLETE
    }

    private final AuthStatus authStatus;

    public LoidAuthStatus(AuthStatus authStatus) {
        this.authStatus = authStatus;
    }

    public AuthStatus getAuthStatus() {
        return authStatus;
    }
}
