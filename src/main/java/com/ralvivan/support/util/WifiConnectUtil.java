package com.ralvivan.support.util;

import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.util.List;

/**
 * Joins, checks and leaves a Wi-Fi network by its SSID through the system's WifiManager.
 */
public class WifiConnectUtil {

    public enum WifiCipherType {
        WIFICIPHER_WEP, WIFICIPHER_WPA, WIFICIPHER_NOPASS, WIFICIPHER_INVALID;

        /** "WEP", "WPA" or "NOPASS" in any case; anything else is WIFICIPHER_INVALID. */
        public static WifiCipherType of(String name) {
            for (WifiCipherType type : values()) {
                if (type.name().equalsIgnoreCase("WIFICIPHER_" + name)) {
                    return type;
                }
            }
            return WIFICIPHER_INVALID;
        }
    }

    private final WifiManager wifiManager;

    public WifiConnectUtil(WifiManager wifiManager) {
        this.wifiManager = wifiManager;
    }

    /** Adds the network (replacing an older entry of that SSID) and asks the system to join it. */
    public boolean connect(String ssid, String password, WifiCipherType type) {
        if (type == WifiCipherType.WIFICIPHER_INVALID) {
            return false;
        }
        if (!wifiManager.isWifiEnabled()) {
            wifiManager.setWifiEnabled(true);
        }
        forget(ssid);
        WifiConfiguration config = new WifiConfiguration();
        config.SSID = quoted(ssid);
        if (type == WifiCipherType.WIFICIPHER_WPA) {
            config.preSharedKey = quoted(password);
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
        } else {
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            if (type == WifiCipherType.WIFICIPHER_WEP) {
                config.wepKeys[0] = quoted(password);
                config.wepTxKeyIndex = 0;
                config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
            }
        }
        int networkId = wifiManager.addNetwork(config);
        return networkId != -1 && wifiManager.enableNetwork(networkId, true);
    }

    public boolean isConnected(String ssid) {
        WifiInfo info = wifiManager.getConnectionInfo();
        return info != null && quoted(ssid).equals(info.getSSID());
    }

    /** Leaves the network if joined and removes it; false when it was not configured. */
    public boolean forget(String ssid) {
        if (isConnected(ssid)) {
            wifiManager.disconnect();
        }
        boolean removed = false;
        List<WifiConfiguration> configs = wifiManager.getConfiguredNetworks();
        if (configs == null) {
            return false;
        }
        for (WifiConfiguration config : configs) {
            if (quoted(ssid).equals(config.SSID)) {
                removed |= wifiManager.removeNetwork(config.networkId);
            }
        }
        return removed;
    }

    private static String quoted(String s) {
        return "\"" + s + "\"";
    }
}
