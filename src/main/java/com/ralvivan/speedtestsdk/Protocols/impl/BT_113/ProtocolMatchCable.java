package com.ralvivan.speedtestsdk.Protocols.impl.BT_113;

import com.ralvivan.speedtestsdk.Protocols.IMyProtocol;
import com.ralvivan.speedtestsdk.Protocols.ProToManagerCallback;

/**
 * Frames of the box's switched modules: each reaches the manager with its status byte [9].
 */
public class ProtocolMatchCable implements IMyProtocol {
    private final ProToManagerCallback callback;

    public ProtocolMatchCable(ProToManagerCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onNotify(int cmd, int len, int extra, Object info) {
        callback.onNotify(cmd, len, extra, analysisAndReturn((byte[]) info));
    }

    @Override
    public Object analysisAndReturn(byte[] frame) {
        return frame[9] & 0xFF;
    }
}
