/*
 * Switches the box's red light by sending the matching on or off frame and comparing the reply's
 * status with RedLightApi's success state.
 */
package com.ralvivan.speedtestsdk.newManagers;

import com.ralvivan.speedtestsdk.Tool.LogUtil;
import com.ralvivan.speedtestsdk.newComunication.impl.BTChannel;
import com.ralvivan.speedtestsdk.newProtocols.NewCommandGenerator;
import com.ralvivan.support.openapi.RedLightApi;

import java.io.IOException;

/**
 * The box's red light (visual fault locator). The box answers with a RedLightApi state at [9].
 */
public class RedLightManager implements IRedLightManager {
    private static final String TAG = "RedLightManager";

    @Override
    public boolean startRedLight() throws InterruptedException {
        return send(NewCommandGenerator.RedLightPowerOn, RedLightApi.STATE_REDLIGHT_POWERON_SUCCESS);
    }

    @Override
    public boolean stopRedLight() throws InterruptedException {
        return send(NewCommandGenerator.RedLightPowerOff, RedLightApi.STATE_REDLIGHT_POWEROFF_SUCCESS);
    }

    /**
     * Sends one frame and returns true only when the reply's status at [9] equals success; an
     * IOException is logged and becomes false instead of propagating, while InterruptedException
     * still passes through.
     */
    private boolean send(NewCommandGenerator cmd, int success) throws InterruptedException {
        try {
            int state = BTChannel.writeSync(cmd.genCmd(), 1000)[9];
            LogUtil.i(TAG, cmd + " state " + state);
            return state == success;
        } catch (IOException e) {
            LogUtil.e(TAG, cmd + ": " + e);
            return false;
        }
    }
}
