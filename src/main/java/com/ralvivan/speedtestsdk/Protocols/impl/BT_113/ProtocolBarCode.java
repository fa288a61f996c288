package com.ralvivan.speedtestsdk.Protocols.impl.BT_113;

import com.ralvivan.speedtestsdk.Protocols.IMyProtocol;
import com.ralvivan.speedtestsdk.Protocols.ProToManagerCallback;

import java.nio.charset.StandardCharsets;

/**
 * The barcode module's frames: a scan (0xEC) reaches the manager as its text, other frames as
 * they came.
 */
public class ProtocolBarCode implements IMyProtocol {
    private final ProToManagerCallback callback;

    public ProtocolBarCode(ProToManagerCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onNotify(int cmd, int len, int extra, Object info) {
        if ((byte) cmd == (byte) 0xEC) {
            info = analysisAndReturn((byte[]) info);
        }
        callback.onNotify(cmd, len, extra, info);
    }

    /** The scanned text: from [9], before the module's CR LF and the frame's EE FF. */
    @Override
    public Object analysisAndReturn(byte[] frame) {
        return new String(frame, 9, Math.max(0, frame.length - 13), StandardCharsets.UTF_8);
    }
}
