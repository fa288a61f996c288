/*
 * Rejects a null argument with a bare NullPointerException and otherwise returns it unchanged, so
 * the check can sit inline.
 */
package com.ralvivan.support.util;

/** Argument checks of the SDK. */
public final class Preconditions {

    private Preconditions() {
    }

    public static <T> T checkNotNull(T reference) {
        if (reference == null) {
            throw new NullPointerException();
        }
        return reference;
    }
}
