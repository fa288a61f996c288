package com.ralvivan.speedtestsdk.Protocols;

/**
 * What a protocol layer reports a parsed frame to: its manager.
 */
public abstract class ProToManagerCallback {

    public ProToManagerCallback() {
    }

    public abstract void onNotify(int state, int key, int extra, Object info);
}
