/*
 * Reads and writes Android system properties by running getprop and setprop through the root
 * shell, one shell process per call. The nested classes only fix property names for DNS, eth0,
 * ppp0 and DHCP values, so each accessor is a single getValueFromSysProp or setValueOfSysProp
 * call. Setters exist only for net.dns and net.eth0; the ppp0 and dhcp.eth0 values are only read.
 */
package com.ralvivan.support.util;

import java.util.List;

/** The device's system properties, read with getprop and set with setprop in its root shell. */
public final class SystemPropOper {

    private SystemPropOper() {
    }

    /** The value, or "" when the property is unset. */
    public static String getValueFromSysProp(String key) {
        // An empty list, as postShellComm gives when the shell can't be had, maps to ""; otherwise
        // the first printed line is the value and any later lines are dropped.
        final List<String> lines = CommunicateShell.postShellComm("getprop " + key);
        return lines.isEmpty() ? "" : lines.get(0);
    }

    public static void setValueOfSysProp(String key, String value) {
        // The value is wrapped in double quotes so one with spaces reaches setprop as a single
        // argument; the shell's output is ignored, so the caller learns nothing of success or
        // failure.
        CommunicateShell.postShellComm("setprop " + key + " \"" + value + "\"");
    }

    /**
     * Nesting follows the dotted property prefix: net.eth0.dns1() reads the property
     * net.eth0.dns1.
     */
    public static final class net {
        private net() {
        }

        public static String dns1() {
            return getValueFromSysProp("net.dns1");
        }

        public static void dns1(String value) {
            setValueOfSysProp("net.dns1", value);
        }

        public static String dns2() {
            return getValueFromSysProp("net.dns2");
        }

        public static void dns2(String value) {
            setValueOfSysProp("net.dns2", value);
        }

        public static final class eth0 {
            private eth0() {
            }

            public static String dns1() {
                return getValueFromSysProp("net.eth0.dns1");
            }

            public static void dns1(String value) {
                setValueOfSysProp("net.eth0.dns1", value);
            }

            public static String dns2() {
                return getValueFromSysProp("net.eth0.dns2");
            }

            public static void dns2(String value) {
                setValueOfSysProp("net.eth0.dns2", value);
            }
        }

        public static final class ppp0 {
            private ppp0() {
            }

            public static String localIp() {
                return getValueFromSysProp("net.ppp0.local-ip");
            }

            public static String remoteIp() {
                return getValueFromSysProp("net.ppp0.remote-ip");
            }

            public static String dns1() {
                return getValueFromSysProp("net.ppp0.dns1");
            }

            public static String dns2() {
                return getValueFromSysProp("net.ppp0.dns2");
            }
        }
    }

    public static final class dhcp {
        private dhcp() {
        }

        /**
         * Each getter is its own getprop run, so reading all five values costs five shell
         * processes.
         */
        public static final class eth0 {
            private eth0() {
            }

            public static String ipaddress() {
                return getValueFromSysProp("dhcp.eth0.ipaddress");
            }

            public static String mask() {
                return getValueFromSysProp("dhcp.eth0.mask");
            }

            public static String gateway() {
                return getValueFromSysProp("dhcp.eth0.gateway");
            }

            public static String dns1() {
                return getValueFromSysProp("dhcp.eth0.dns1");
            }

            public static String dns2() {
                return getValueFromSysProp("dhcp.eth0.dns2");
            }
        }
    }
}
