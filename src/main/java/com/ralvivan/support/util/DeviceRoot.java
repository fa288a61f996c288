package com.ralvivan.support.util;

/**
 * Points the device's fixed paths and hosts at this machine. {@code -Dralvivan.root=DIR} names a
 * folder that stands in for the device's root ({@code /dev/ttyHSL0} becomes {@code DIR/dev/ttyHSL0});
 * {@code -Dralvivan.host=ADDR} replaces a fixed 192.168.x.x host. Unset, both give what the code names.
 */
public final class DeviceRoot {

    private DeviceRoot() {
    }

    /** The root folder standing in for the device's, or null on the device itself. */
    public static String root() {
        final String root = System.getProperty("ralvivan.root");
        return root == null || root.isEmpty() ? null : root;
    }

    public static String path(String absolutePath) {
        final String root = root();
        return root == null ? absolutePath : root + absolutePath;
    }

    public static String host(String fixedHost) {
        final String host = System.getProperty("ralvivan.host");
        return host == null || host.isEmpty() ? fixedHost : host;
    }
}
