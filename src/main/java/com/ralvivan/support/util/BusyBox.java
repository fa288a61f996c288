package com.ralvivan.support.util;

import java.util.List;

/** The busybox tools of the device, run in its root shell. */
public final class BusyBox {

    private BusyBox() {
    }

    private static List<String> run(String command) {
        return CommunicateShell.postShellComm("busybox " + command);
    }

    /** The file's content, lines joined, with no newline at its end. */
    public static String cat(String path) {
        return String.join(System.getProperty("line.separator", "\n"), run("cat " + path));
    }

    public static void echo(String value, String path) {
        run("echo " + value + " > " + path);
    }

    /** The kernel routing table, a header and then a line of 8 columns per route. */
    public static List<String> route() {
        return run("route");
    }

    public static final class Route {
        private Route() {
        }

        /** @return true if the default route of {@code iface} was there and is gone */
        public static boolean del_default(String iface) {
            return run("route del default dev " + iface).isEmpty();
        }

        public static boolean add_default_gw(String gateway, String iface) {
            return run("route add default gw " + gateway + " dev " + iface).isEmpty();
        }
    }

    public static final class Ifconfig {
        private Ifconfig() {
        }

        public static List<String> eth0() {
            return run("ifconfig eth0");
        }

        /** Sets the address, and the netmask unless it is null; prints nothing when done. */
        public static List<String> eth0(String ip, String netmask) {
            return run("ifconfig eth0 " + ip + (netmask == null ? "" : " netmask " + netmask));
        }

        public static final class Eth0 {
            private Eth0() {
            }

            public static void up() {
                run("ifconfig eth0 up");
            }

            public static void down() {
                run("ifconfig eth0 down");
            }
        }
    }
}
