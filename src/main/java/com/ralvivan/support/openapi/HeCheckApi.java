package com.ralvivan.support.openapi;

import com.ralvivan.speedtestsdk.Tool.LogUtil;
import com.ralvivan.speedtestsdk.newComunication.impl.BTChannel;
import com.ralvivan.speedtestsdk.newProtocols.NewCommandGenerator;

import java.io.IOException;

/**
 * The box's calls used by the MCU update screen.
 */
public class HeCheckApi {
    private static final String TAG = "HeCheckApi";

    /**
     * Tells the box to update its MCU firmware; true when the box acknowledged it.
     */
    public static boolean sendMcuUpdate(byte version) throws InterruptedException {
        try {
            BTChannel.writeSync(NewCommandGenerator.McuUpdate.genCmd(version), 2000);
            return true;
        } catch (IOException e) {
            LogUtil.e(TAG, "sendMcuUpdate: " + e);
            return false;
        }
    }
}
