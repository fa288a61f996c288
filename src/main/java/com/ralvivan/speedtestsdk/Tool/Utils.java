package com.ralvivan.speedtestsdk.Tool;

/**
 * Flags shared by the box SDK's threads.
 */
public final class Utils {

    /**
     * True while BTChannel's receive thread may run; cleared to make it stop at its next check.
     */
    public static volatile boolean rvetheadflaglive = false;

    private Utils() {
    }
}
