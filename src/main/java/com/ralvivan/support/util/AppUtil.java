package com.ralvivan.support.util;

import android.os.Build;

/** Build facts the SDK asks at run time. */
public final class AppUtil {

    private AppUtil() {
    }

    /** True on a debug build of the platform (an eng or userdebug image). */
    public static boolean isDebug() {
        return !"user".equals(Build.TYPE);
    }
}
