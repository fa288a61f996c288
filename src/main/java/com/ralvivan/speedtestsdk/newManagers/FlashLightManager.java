/*
 * Switches a flashlight on and off by sending power commands over the shared BTChannel and waiting
 * for the matching reply. setCommunicationHub must run before frames arrive: it installs the
 * channel's frame callback, which forwards into mIProtocolFlashLight, and that field stays null
 * until then. Protocol results reach MProToMangerCallbackFlashLight, which ignores them.
 */
package com.ralvivan.speedtestsdk.newManagers;

import android.util.Log;

import com.ralvivan.speedtestsdk.Connections.IConnectionServerCallback;
import com.ralvivan.speedtestsdk.Protocols.IMyProtocol;
import com.ralvivan.speedtestsdk.Protocols.ProToManagerCallback;
import com.ralvivan.speedtestsdk.Protocols.impl.BT_113.ProtocolMatchCable;
import com.ralvivan.speedtestsdk.newComunication.impl.BTChannel;
import com.ralvivan.speedtestsdk.newProtocols.NewCommandGenerator;

import java.io.IOException;

public class FlashLightManager implements IFlashLightManager {
    private static String TAG = "FlashLightManager";
    /**************************** 持久变量 *******************************/
    /**
     * 协议层 1.对于管理类： 在管理类中，就明确知道此处具体用哪个协议。这样既好知道，也好变更。
     */
    private IMyProtocol mIProtocolFlashLight = null;

    @Override
    public void setCommunicationHub() {
        BTChannel.setFromChannelRevCallBack(new BTServerCallbackImpl());
        mIProtocolFlashLight = new ProtocolMatchCable(new MProToMangerCallbackFlashLight());

    }

    /**
     * 手电上电
     */
    @Override
    public boolean startFlashLight() throws InterruptedException {
        // Any reply with the matching command byte counts as success and its content is not
        // checked; a missing reply surfaces as SocketTimeoutException, caught here as IOException,
        // which gives false.
        byte[] bytes = NewCommandGenerator.FlashLightPowerOn.genCmd();
        try {
            BTChannel.writeSync(bytes, 1000);
            Log.e(TAG, "手电上电");
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 手电断电
     */
    @Override
    public boolean stopFlashLight() throws InterruptedException {
        // Same contract as startFlashLight, with the power-off command.
        byte[] bytes = NewCommandGenerator.FlashLightPowerOff.genCmd();
        try {
            BTChannel.writeSync(bytes, 1000);
            Log.e(TAG, "手电断电");
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }


    private class MProToMangerCallbackFlashLight extends ProToManagerCallback {
        public MProToMangerCallbackFlashLight() {
            super();
        }

        @Override
        public void onNotify(int cmd, int byteLenth, int extraData, Object extraInfor) {

        }
    }


    private class BTServerCallbackImpl implements IConnectionServerCallback {
        @Override
        public void onNotify(int cmd, int byteLenth, int extraData, Object dataIn) {
            mIProtocolFlashLight.onNotify(cmd, byteLenth, extraData, dataIn);
        }
    }
}
