package com.ralvivan.support.util;

import android.util.Log;

/**
 * The platform SDK's log: android.util.Log with one switch that the callers ask through
 * {@link #allow()} before they build an expensive message.
 */
public final class SenterLog {

    private static final boolean allow = true;

    private SenterLog() {
    }

    public static boolean allow() {
        return allow;
    }

    public static void v(String tag, String msg) {
        if (allow) Log.v(tag, msg);
    }

    public static void d(String tag, String msg) {
        if (allow) Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        if (allow) Log.i(tag, msg);
    }

    public static void w(String tag, String msg) {
        if (allow) Log.w(tag, msg);
    }

    public static void e(String tag, String msg) {
        if (allow) Log.e(tag, msg);
    }
}
