/*
 * Keeps a restore flag and two Ethernet DNS addresses in persistent system properties through
 * SystemPropOper. The flag is written as "1" or "0". clearAllRecordsAndSettings turns the flag off
 * and writes empty strings to both DNS properties rather than removing them.
 */
package com.ralvivan.support.netmanage;

import com.ralvivan.support.util.SystemPropOper;

/**
 * Remembers, in persistent system properties, the Ethernet DNS servers to set again when the
 * device comes back from Wi-Fi.
 */
final class Eth0Recorder {

    private static final String ENABLED = "persist.eth0.restoredns.enabled";
    private static final String DNS1 = "persist.eth0.restoredns.dns1";
    private static final String DNS2 = "persist.eth0.restoredns.dns2";

    private Eth0Recorder() {
    }

    static void clearAllRecordsAndSettings() {
        setForWirlessRestoreDnsEnabled(false);
        setForWirlessRestoreDns1("");
        setForWirlessRestoreDns2("");
    }

    static void setForWirlessRestoreDnsEnabled(boolean enabled) {
        SystemPropOper.setValueOfSysProp(ENABLED, enabled ? "1" : "0");
    }

    static boolean getForWirlessRestoreDnsEnabled() {
        // Only the exact string "1" reads as true; "0", an unset property or any other value reads
        // as false.
        return "1".equals(SystemPropOper.getValueFromSysProp(ENABLED));
    }

    static void setForWirlessRestoreDns1(String dns) {
        SystemPropOper.setValueOfSysProp(DNS1, dns);
    }

    static void setForWirlessRestoreDns2(String dns) {
        SystemPropOper.setValueOfSysProp(DNS2, dns);
    }
}
