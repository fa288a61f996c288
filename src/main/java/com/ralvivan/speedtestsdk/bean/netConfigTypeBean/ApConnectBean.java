package com.ralvivan.speedtestsdk.bean.netConfigTypeBean;

import com.ralvivan.support.openapi.SpeedTestOpenApi;
import com.ralvivan.support.openapi.SuperModuleNetSetOpenApi;

/**
 * AP client: the module joins a remote AP. The region code picks the AP's frequency plan and the
 * output mode its channel setting; the module's MAC names the module that joins.
 */
public class ApConnectBean extends SuperModuleNetSetOpenApi.BaseNetconfigurate
        implements SpeedTestOpenApi.Netconfigurate {
    private final String apEssid, apPassword, apSecurityPolicy, apFrequency, apChannel, apMac;

    public ApConnectBean(String ssid, String password, String securityPolicy, String regionCode,
            String outputMode, String moduleMac) {
        apEssid = ssid;
        apPassword = password;
        apSecurityPolicy = securityPolicy;
        apFrequency = regionCode;
        apChannel = outputMode;
        apMac = moduleMac;
    }

    public String getApEssid() {
        return apEssid;
    }

    public String getApPassword() {
        return apPassword;
    }

    public String getApSecurityPolicy() {
        return apSecurityPolicy;
    }

    public String getApFrequency() {
        return apFrequency;
    }

    public String getApMac() {
        return apMac;
    }

    public String getApChannel() {
        return apChannel;
    }
}
