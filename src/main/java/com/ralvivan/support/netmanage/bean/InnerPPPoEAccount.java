/*
 * Immutable PPPoE user name and password, which Protocol.OperateBean.toJson sends as the "user"
 * and "password" fields.
 */
package com.ralvivan.support.netmanage.bean;

/** A PPPoE account handed to the net daemon. */
public final class InnerPPPoEAccount {
    private final String userName;
    private final String password;

    public InnerPPPoEAccount(String userName, String password) {
        this.userName = userName;
        this.password = password;
    }

    public String getUserName() {
        return userName;
    }

    public String getPassword() {
        return password;
    }
}
