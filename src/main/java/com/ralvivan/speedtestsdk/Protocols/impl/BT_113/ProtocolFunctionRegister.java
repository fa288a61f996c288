package com.ralvivan.speedtestsdk.Protocols.impl.BT_113;

import com.ralvivan.speedtestsdk.Protocols.IMyProtocol;

/**
 * Reads the function register reply: four data bytes from [9], big-endian.
 */
public class ProtocolFunctionRegister implements IMyProtocol {

    @Override
    public void onNotify(int cmd, int len, int extra, Object info) {
        // replies are read through writeSync only
    }

    @Override
    public Object analysisAndReturn(byte[] frame) {
        long no = 0;
        for (int i = 9; i < 13; i++) {
            no = (no << 8) | (frame[i] & 0xFF);
        }
        return no;
    }
}
