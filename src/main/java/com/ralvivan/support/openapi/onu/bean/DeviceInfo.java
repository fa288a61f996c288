/*
 * Holds the ONU's reported PON type, versions and operator name. Every field starts null, and
 * toString prints all four on one line.
 */
package com.ralvivan.support.openapi.onu.bean;

import com.ralvivan.support.openapi.onu.OnuConst;

/** What the ONU reports about itself. */
public class DeviceInfo {
    public OnuConst.PonType ponType;
    public String extendVersion;
    public String hardwareVersion;
    public String operator;

    @Override
    public String toString() {
        return "DeviceInfo{ponType=" + ponType + ", extendVersion='" + extendVersion
                + "', hardwareVersion='" + hardwareVersion + "', operator='" + operator + "'}";
    }
}
