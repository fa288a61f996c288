package com.ralvivan.support.util;

import java.util.regex.Pattern;

/** Checks the text of network addresses. */
public final class InetAddressUtils {

    private static final Pattern IPV4 = Pattern.compile(
            "^(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)(\\.(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)){3}$");

    private InetAddressUtils() {
    }

    /** Dotted quad, each part 0..255: "192.168.1.1". */
    public static boolean isIPv4Address(String input) {
        return input != null && IPV4.matcher(input).matches();
    }
}
