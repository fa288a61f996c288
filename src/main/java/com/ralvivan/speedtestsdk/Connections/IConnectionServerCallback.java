package com.ralvivan.speedtestsdk.Connections;

/**
 * What a link (Bluetooth channel, TCP client) hands each received frame or link state to.
 */
public interface IConnectionServerCallback {

    /**
     * @param cmd   the frame's command byte, or a link state
     * @param len   the frame's length
     * @param extra extra data, 0 when there is none
     * @param info  the frame's bytes
     */
    void onNotify(int cmd, int len, int extra, Object info);
}
