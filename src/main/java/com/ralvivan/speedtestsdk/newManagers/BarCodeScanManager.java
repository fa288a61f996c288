/*
 * Drives a barcode module over the shared BTChannel with power-on, power-off and trigger commands.
 * Construction routes frames from the channel's receive thread into a ProtocolBarCode instance,
 * whose results come back through MProToMangerCallbackBarCode to the UI callback. Power calls and
 * synTriggerBarCode use writeSync and inspect fixed byte positions in the reply, while
 * triggerBarCode only writes and relies on the receive thread for the answer. The receive thread
 * is switched on and off throughout: a successful startBarCode leaves it running with no timeout,
 * and the other synchronous calls stop it.
 */
package com.ralvivan.speedtestsdk.newManagers;

import android.util.Log;

import com.ralvivan.speedtestsdk.Connections.IConnectionServerCallback;
import com.ralvivan.speedtestsdk.Protocols.IMyProtocol;
import com.ralvivan.speedtestsdk.Protocols.ProToManagerCallback;
import com.ralvivan.speedtestsdk.Protocols.impl.BT_113.ProtocolBarCode;
import com.ralvivan.speedtestsdk.newComunication.impl.BTChannel;
import com.ralvivan.speedtestsdk.newProtocols.NewCommandGenerator;
import com.ralvivan.support.openapi.BarCodeScanApi;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

public class BarCodeScanManager implements IBarCodeScanManager {
    private static String TAG = "BarCodeScanManager";
    /**************************** 持久变量 *******************************/
    /**
     * 协议层
     */
    private static IMyProtocol myProtocol;

    /**
     * Installing the hub replaces the channel's single frame callback, so frames go to this
     * instance until another manager installs its own.
     */
    public BarCodeScanManager(BarCodeScanApi.BarCodeVarlueCallback uiBarCodeCallback) {
        this.uiBarCodeCallback = uiBarCodeCallback;
        setCommunicationHub();
    }

    @Override
    public void setCommunicationHub() {
        // myProtocol is static, so each new manager replaces the protocol used by the channel
        // callbacks of every BarCodeScanManager.
        myProtocol = new ProtocolBarCode(new MProToMangerCallbackBarCode());
        BTChannel.setFromChannelRevCallBack(new BTServerCallbackImpl());
    }

    /**
     * 条码上电
     */
    @Override
    public boolean startBarCode() throws InterruptedException {
        byte[] bytes = NewCommandGenerator.BarCodePowerOn.genCmd();
        byte[] byteArray = null;
        try {
            byteArray = BTChannel.writeSync(bytes, 1000);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        // Success needs command byte 0xEB at index 7 and 0x10 at index 9; the receive thread is
        // then started with timeout -1 so scan results that arrive later are forwarded with no
        // deadline.
        if (byteArray != null && byteArray[9] == 0x10 && byteArray[7] == (byte) 0xEB) {//上电成功，则持续监听
            BTChannel.startRveThread(-1);//线程常开
            Log.e(TAG, "条码上电");
            return true;
        } else {
            BTChannel.stopRveThread();//先关闭，需要供外部监听的时候再开启
            return false;
        }

    }


    /**
     * 条码上电
     */
    @Override
    public boolean startBarCodeInterior() throws InterruptedException {
        byte[] bytes = NewCommandGenerator.BarCodePowerOn.genCmd();
        byte[] byteArray = null;
        try {
            byteArray = BTChannel.writeSync(bytes, 1000);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        // Same success test as startBarCode, but the receive thread is stopped on both outcomes.
        if (byteArray != null && byteArray[9] == 0x10 && byteArray[7] == (byte) 0xEB) {//上电成功
            Log.e(TAG, "条码上电");
            BTChannel.stopRveThread();//先关闭，需要供外部监听的时候再开启
            return true;
        } else {
            BTChannel.stopRveThread();//先关闭，需要供外部监听的时候再开启
            return false;
        }

    }


    /**
     * 关闭条码
     */
    @Override
    public boolean closeBarCode() throws InterruptedException {
        // The receive thread is stopped first so that it and writeSync are not both reading from
        // the channel during the exchange.
        BTChannel.stopRveThread();//先关闭，需要供外部监听的时候再开启
        byte[] bytes = NewCommandGenerator.BarCodePowerOff.genCmd();
        byte[] byteArray = null;
        try {
            // An IOException, including writeSync's SocketTimeoutException, is only logged, which
            // leaves byteArray null and the result false; power-off success checks only index 9
            // for 0x20.
            byteArray = BTChannel.writeSync(bytes, 1000);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (byteArray != null && byteArray[9] == 0x20) {
            Log.e(TAG, "条码断电");
            BTChannel.stopRveThread();//先关闭，需要供外部监听的时候再开启
            return true;
        } else {
            BTChannel.stopRveThread();//先关闭，需要供外部监听的时候再开启
            return false;
        }

    }

    /**
     * 扫条码
     */
    @Override
    public void triggerBarCode() {
        byte[] bytes = NewCommandGenerator.BarCodeTrigger.genCmd();
        try {
            // Only writes the trigger; the scanned code arrives later through the receive thread
            // and MProToMangerCallbackBarCode, provided that thread is running.
            BTChannel.writeOnly(bytes);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public String synTriggerBarCode() throws InterruptedException {
        BTChannel.stopRveThread();//先关闭，需要供外部监听的时候再开启
        String str = "";
        byte[] bytes = NewCommandGenerator.BarCodeTrigger.genCmd();
        byte[] byteArray = null;
        try {
            byteArray = BTChannel.writeSync(bytes, 3000);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // For replies longer than 14 bytes the code starts at index 9 and is 13 bytes shorter than
        // the reply (8, then 4, then 1); a 20-byte reply gives 7 bytes, indices 9 to 15. Shorter
        // replies give an empty string.
        if (byteArray != null && byteArray[7] == (byte) 0xEC) {//扫条码成功，把扫描的条码以UTF-8编码输出
            int datalen = byteArray.length;
            if (byteArray.length > 14) {
                datalen = datalen - 8;
                byte[] resultByArr = new byte[datalen - 4 - 1];
                System.arraycopy(byteArray, 9, resultByArr, 0, resultByArr.length);
                byteArray = resultByArr;
            } else
                byteArray = null;

            if (byteArray != null) {
                try {
                    str = new String(byteArray, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }

        }
        // Returns an empty string on timeout, a wrong command byte or a short reply.
        return str;
    }


    /**
     * 响应底层的消息，并回调给ui层
     */
    private BarCodeScanApi.BarCodeVarlueCallback uiBarCodeCallback;

    private class MProToMangerCallbackBarCode extends ProToManagerCallback {
        public MProToMangerCallbackBarCode() {
            super();
        }


        @Override
        public void onNotify(int cmd, int byteLenth, int extraData, Object extraInfor) {
            // cmd is cast to byte so the signed cases match: -21 is 0xEB and -20 is 0xEC.
            switch ((byte) cmd) {
                case -21://上电应答
                    // A power-on reply is acted on only when the reported length is 32.
                    if (byteLenth == 32) {
                        BTChannel.stopRveThread();//先关闭，需要的时候再开启
                        uiBarCodeCallback.onRevBarCodePowerState(1, true);
                    }
                    break;
                case -20://扫描成功，得到的条码
                    // Keeps the receive thread running for the next scan; extraInfor is cast to
                    // String, so the protocol must pass the decoded code for this command.
                    BTChannel.startRveThread(-1);//启动线程
                    uiBarCodeCallback.onRevBarCodeValue((String) extraInfor);
                    break;
                default:
                    break;
            }
        }

    }


    private class BTServerCallbackImpl implements IConnectionServerCallback {
        @Override
        public void onNotify(int byteCmd, int byteLenth, int extraData, Object extraInfor) {
            // Every channel frame goes to the current static protocol, which was built with an
            // MProToMangerCallbackBarCode.
            myProtocol.onNotify(byteCmd, byteLenth, extraData, extraInfor);
        }
    }
}
