/*
 * Wraps the super module's JSON property report as the open API's SuperModuleProperty: each value
 * is read once at construction and served unchanged by the getters.
 */
package com.ralvivan.speedtestsdk.newManagers.superMManagers.functionManager;

import com.ralvivan.support.openapi.SuperModuleOpenApi;
import com.ralvivan.support.util.WifiConnectUtil;

import org.json.JSONObject;

/**
 * What the super module reports, as the SDK hands it on.
 */
public class SuperMRveResultCeil {

    /**
     * The module's property report: MAC, versions, region, its AP.
     */
    public static class MySpeedModuleProperty extends SuperModuleOpenApi.SuperModuleProperty {
        /**
         * Fixed after construction; a key absent from the report leaves its field as the empty
         * string, since optString falls back to that for missing keys.
         */
        private final String mac, softVersion, region, firmwareMarker, firmwareVersion, apSsid, apPassword;
        /**
         * Derived from the report's "apSecurity" text through WifiCipherType.of at construction,
         * not kept as text.
         */
        private final WifiConnectUtil.WifiCipherType apSecurity;

        public MySpeedModuleProperty(JSONObject json) {
            mac = json.optString("mac");
            softVersion = json.optString("softVersion");
            region = json.optString("region");
            firmwareMarker = json.optString("firmwareMarker");
            firmwareVersion = json.optString("firmwareVersion");
            apSsid = json.optString("apSsid");
            apPassword = json.optString("apPassword");
            apSecurity = WifiConnectUtil.WifiCipherType.of(json.optString("apSecurity"));
        }

        @Override
        public String getSpeedModuleMac() {
            return mac;
        }

        @Override
        public String getSpeedModuleSoftVersion() {
            return softVersion;
        }

        @Override
        public String getRegion() {
            return region;
        }

        @Override
        public String getFirmwareMarker() {
            return firmwareMarker;
        }

        @Override
        public String getFirmwareSystemVersion() {
            // Its value comes from the key "firmwareVersion", not from one named after this
            // getter.
            return firmwareVersion;
        }

        @Override
        public String getModuleApSSid() {
            return apSsid;
        }

        @Override
        public String getModuleApPassword() {
            return apPassword;
        }

        /**
         * Hands out the parsed cipher type, so callers get the enum rather than the report's text.
         */
        @Override
        public WifiConnectUtil.WifiCipherType getApSecurityPolicy() {
            return apSecurity;
        }
    }
}
