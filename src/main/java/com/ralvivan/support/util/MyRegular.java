package com.ralvivan.support.util;

/** Text patterns of the SDK. */
public final class MyRegular {

    private MyRegular() {
    }

    public static boolean is0to255_0to255_0to255_0to255Ip(String input) {
        return InetAddressUtils.isIPv4Address(input);
    }
}
