package com.ralvivan.speedtestsdk.Tool;

import com.ralvivan.support.util.SenterLog;

/**
 * The box SDK's log; it writes through the platform SDK's {@link SenterLog} and its switch.
 */
public final class LogUtil {

    private LogUtil() {
    }

    public static void v(String tag, String msg) {
        SenterLog.v(tag, msg);
    }

    public static void d(String tag, String msg) {
        SenterLog.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        SenterLog.i(tag, msg);
    }

    public static void e(String tag, String msg) {
        SenterLog.e(tag, msg);
    }
}
