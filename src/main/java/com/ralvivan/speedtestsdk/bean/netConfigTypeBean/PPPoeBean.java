package com.ralvivan.speedtestsdk.bean.netConfigTypeBean;

import com.ralvivan.support.openapi.SpeedTestOpenApi;
import com.ralvivan.support.openapi.SuperModuleNetSetOpenApi;

/**
 * PPPoE dial-up with an account and its password.
 */
public class PPPoeBean extends SuperModuleNetSetOpenApi.BaseNetconfigurate
        implements SpeedTestOpenApi.Netconfigurate {
    public String userName;
    public String passWord;

    /** @throws IllegalStateException when the account or the password is empty */
    public PPPoeBean(String userName, String passWord) throws IllegalStateException {
        if (userName == null || userName.isEmpty() || passWord == null || passWord.isEmpty()) {
            throw new IllegalStateException("PPPoE account and password must not be empty");
        }
        this.userName = userName;
        this.passWord = passWord;
    }
}
