/*
 * Holds one process-wide Bluetooth transmission channel in static fields and offers two ways to
 * talk to the device over it. Connecting runs on a new thread that creates and connects the
 * channel, and ioHandler relays session events to the UI callback stored by connectBlueTooth.
 * Synchronous callers use writeSync, which writes a frame and keeps reading until a reply carries
 * the same command byte. Asynchronous callers start a single receive thread, gated by the shared
 * Utils.rvetheadflaglive flag, that pushes each frame to the callback registered through
 * setFromChannelRevCallBack. recycleResource is the one place that clears that flag and signals
 * the thread to stop.
 */
package com.ralvivan.speedtestsdk.newComunication.impl;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.util.Log;

import com.ralvivan.speedtestsdk.Connections.IConnectionServerCallback;
import com.ralvivan.speedtestsdk.Tool.LogUtil;
import com.ralvivan.speedtestsdk.Tool.Utils;
import com.ralvivan.support.openapi.BlueToothOperApi;
import com.ralvivan.support.transmit.ITransmissionChannel;
import com.ralvivan.support.transmit.IoHandler;
import com.ralvivan.support.transmit.bluetoothImpl.TransmissionChannelBT;
import com.ralvivan.support.util.SimpleCommander.BytesTools;
import com.ralvivan.support.util.Preconditions;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.security.InvalidParameterException;
import java.util.concurrent.TimeoutException;

public class BTChannel {
    private static String TAG = "BTChannel";
    /**
     * 超时时间
     */
    public static final int COMMUNACATION_TIME_OUT = 5000;
    /**
     * Shared channel that is null until the first connect and again after disconnectBlueTooth;
     * every write and read method below calls it without a null check, so a connect must come
     * first.
     */
    private static ITransmissionChannel transmissionChannelBT;
    /**
     * 与Protocl类交互的Callback
     */
    private static IConnectionServerCallback toProtocolCallbackNotify;
    /**================================================ 服务接口 ================================================*/
    /******************************* 蓝牙开关 *******************************/
    /**
     * 打开蓝牙
     *
     * @param activity
     * @return 如果返回为true ，以为蓝牙打开的动作已经进行(如果本来蓝牙就是打开的状态，这里就返回false。==是需要在onActivityResult处理扫描动作)
     * 如果为false,可以直接进行扫描动作
     */
    public static boolean turnOnBluetooth(Activity activity) throws Exception {
        // Devices without Bluetooth hardware have no default adapter, so that case is reported as
        // an exception rather than as a boolean.
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter == null) {
            throw new Exception("the BluetoothAdapter is null, then Bluetooth is not supported");
        }
        // When the adapter is disabled, the system enable prompt is requested and the answer
        // arrives later in the activity's onActivityResult with request code 2, so true only means
        // the request was sent.
        if (!bluetoothAdapter.isEnabled()) {
            Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            activity.startActivityForResult(intent, 2);
            return true;
        } else {
            return false;
        }

    }

    /**
     * 关闭蓝牙
     */
    public static boolean turnOffBluetooth() {
        // Returns false both when there is no adapter and when disable() refuses; true only means
        // the switch-off was started.
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter != null) {
            return bluetoothAdapter.disable();
        } else {
            return false;
        }
    }

    /**
     * 连接蓝牙服务
     */
    private static synchronized boolean createChannel(String blueAddr) {
        // Reuses a live connection and fires sessionOpened by hand, so the UI callback still
        // receives onBlueToothConnected without a reconnect.
        if (transmissionChannelBT != null && transmissionChannelBT.isConnected()) {
            LogUtil.e(TAG, "本就连着，无须再连");
            ioHandler.sessionOpened();
            return true;
        }
        // ioHandler is registered before create() and connect() so session events raised while
        // connecting reach it.
        transmissionChannelBT = TransmissionChannelBT.getInstance(blueAddr);
        transmissionChannelBT.registerIoHandler(ioHandler);
        transmissionChannelBT = Preconditions.checkNotNull(transmissionChannelBT);
        // An IOException from create or connect is only logged and the method still returns true,
        // so the result does not show whether a connection was made; connectBlueTooth ignores it
        // anyway.
        try {
            LogUtil.e(TAG, "BTchannel create------> ");
            transmissionChannelBT.create();
            LogUtil.e(TAG, "BTchannel connect------>start");
            transmissionChannelBT.connect();
            LogUtil.e(TAG, "BTchannel connect------>end");
        } catch (IOException e) {
            LogUtil.e(TAG, "createChannel:" + "IOException------> ");
            e.printStackTrace();
        }
        return true;
    }

    private static BlueToothOperApi.BlueToothStateChangeCallback blueToothStateCallback;

    /**
     * Returns at once while the connect runs on a new thread; the UI callback goes into the shared
     * field first because ioHandler reads it for every later session event.
     */
    public static void connectBlueTooth(final String blueAddr, final BlueToothOperApi.BlueToothStateChangeCallback uiCallback) {
        new Thread() {
            @Override
            public void run() {
                blueToothStateCallback = uiCallback;
                blueToothStateCallback.onBlueToothConnecting();//蓝牙连接中后，回调到UI
                createChannel(blueAddr);
            }
        }.start();

    }

    /**
     * 断开链接
     */
    public static void disconnectBlueTooth() {
        // Disconnects, unregisters ioHandler and clears the field, so the next connectBlueTooth
        // asks getInstance for the channel again.
        if (transmissionChannelBT != null) {
            transmissionChannelBT.disconnect();
            transmissionChannelBT.unregisterIoHandler(ioHandler);
            transmissionChannelBT = null;
        }
    }

    /**
     * There is a single receiver for frames from the receive thread, and each manager replaces it
     * in setCommunicationHub, so only the most recently installed one gets frames.
     */
    public static void setFromChannelRevCallBack(IConnectionServerCallback connectionServerCallback) {
        toProtocolCallbackNotify = connectionServerCallback;
    }


    /**
     * 将数据写出去，同时，开启线程，解析接收的数据。
     * 并以无阻塞的方式通知析出结果到appcallbackNotify（有可能超时收不到任何消息，则不通知）
     *
     * @param cmdWithHead
     * @throws IOException
     */
    public static void writeAndRve(byte[] cmdWithHead) throws IOException {
        // A timeout of -1 tells the receive thread to keep reading with no deadline.
        try {
            writeAndRve(cmdWithHead, -1);
        } catch (TimeoutException e) {
            e.printStackTrace();
        }
    }

    /**
     * 将数据写出去，同时，开启线程，解析接收的数据。
     * 并以无阻塞的方式通知析出结果到appcallbackNotify
     *
     * @param cmdWithHead
     * @throws IOException
     */
    public static void writeAndRve(byte[] cmdWithHead, long timeoutMs) throws
            IOException, TimeoutException {

        //2.来规定，如果有写进命令，则必须有这么一个thead存在。
        startRveThread(timeoutMs);
        //1.先发送数据写
        writeOnly(cmdWithHead);
    }


    /**
     * Same order as writeAndRve, starting or keeping the receive thread and then writing, but the
     * write goes through the channel's writeNoClear instead of write.
     */
    public static void writeAndRveAndRveListNoClear(byte[] cmdWithHead, long timeoutMs) throws
            IOException, TimeoutException {

        //2.来规定，如果有写进命令，则必须有这么一个thead存在。
        startRveThread(timeoutMs);
        //1.先发送数据写
        transmissionChannelBT.writeNoClear(cmdWithHead);
    }


    /**
     * Blocking request-reply held under the BTChannel class lock, the same lock as the
     * synchronized createChannel, so two synchronous exchanges, or an exchange and a connect,
     * never interleave.
     */
    public static byte[] writeSync(byte[] cmdWithHead, long timeoutMs) throws IOException, InterruptedException {
        /*关于超时，可以由应用自行处理，但是如何同步呢？还是由驱动中发下队列控制？因为数据来源无法判断*/
        synchronized (BTChannel.class) {
            byte[] rvedBytes = null;
            // Frames of 7 bytes or fewer are rejected with InvalidParameterException before
            // anything is written.
            if (cmdWithHead != null && cmdWithHead.length > 7) {
                //1.先发送数据写
                transmissionChannelBT.write(cmdWithHead);
                //发送的命令字
                LogUtil.d(TAG, "发出去的指令-->" + BytesTools.hexStringOf(cmdWithHead));
                // The command byte to wait for is index 7, or index 9 when the frame does not
                // start with 0xDD; the reply is always checked at index 7. Example:
                // askFrontDeskFuction prepends 0x10 0x00, so index 9 here is index 7 of the
                // generated command.
                byte rveCmdByte = cmdWithHead[7];
                if (cmdWithHead[0] != (byte) 0xDD) {
                    rveCmdByte = cmdWithHead[9];
                }
                Log.i(TAG, "当前命令字----->" + BytesTools.hexStringOf(new byte[]{rveCmdByte}));
                // Replies for other command bytes are read and dropped; the deadline is checked
                // only between reads and each read gets the full timeoutMs, so with 1000 ms a read
                // begun at 999 ms can run until about 2000 ms.
                long start = System.currentTimeMillis();
                // 不符合条件则继续读，直到收到同一命令字的回复或超时
                while ((rvedBytes == null || rvedBytes[7] != rveCmdByte) && System.currentTimeMillis() - start < timeoutMs) {
                    Log.i(TAG, "writeSync: read start");
                    rvedBytes = transmissionChannelBT.read(timeoutMs);
                    Log.i(TAG, "writeSync: read end");
                }
                // A missing or mismatched reply after the loop becomes SocketTimeoutException,
                // which callers catch as IOException.
                if (rvedBytes != null && rvedBytes[7] == rveCmdByte) {

                } else {
                    throw new SocketTimeoutException();
                }
                LogUtil.d(TAG, "收到的指令-->" + BytesTools.hexStringOf(rvedBytes));

            } else {
                throw new InvalidParameterException("InvalidParameterException");
            }
            // Returns the whole reply frame, header included; callers index into it directly.
            return rvedBytes;
        }
    }

    /**
     * 直接写出
     *
     * @param cmdWithHead
     * @throws IOException
     */
    public static void writeOnly(byte[] cmdWithHead) throws IOException {
        // Writes without reading any reply; replies are only handled if a receive thread is
        // running.
        transmissionChannelBT.write(cmdWithHead);
        LogUtil.d(TAG, "发出去的指令-->" + BytesTools.hexStringOf(cmdWithHead));
    }

    /**
     * A thread starts only when none is recorded and the shared flag is clear, so repeat calls
     * while one runs are ignored, timeout included; the flag is set before start() so the new loop
     * sees it as true.
     */
    public static void startRveThread(long timeout) {
        if (mBluChannelReceiveThread == null && !Utils.rvetheadflaglive) {
            mBluChannelReceiveThread = new BlueChannelReceiveThread(timeout);
            Utils.rvetheadflaglive = true;
            mBluChannelReceiveThread.start();
            Log.d(TAG, "解析线程开启");
        }
    }

    public static void stopRveThread() {
        recycleResource();
    }

    /**
     * Reads frames in a loop and forwards each one to toProtocolCallbackNotify with the byte at
     * index 7 as the command and the frame length.
     */
    private static class BlueChannelReceiveThread extends Thread {
        final long timeout;

        BlueChannelReceiveThread(long timeout) {
            this.timeout = timeout;
        }

        /**
         * Cleared by recycleResource; together with the interrupt and the shared flag it ends the
         * loop at the next check.
         */
        boolean threadLiveFlag = true;

        void setThreadLiveFlag(boolean flag) {
            threadLiveFlag = flag;
        }

        @Override
        public void run() {
            long start = System.currentTimeMillis();
            // Keeps looping when no timeout is set (-1) or the last read took no longer than the
            // timeout. start is reset before every read, so the timeout limits one read, not the
            // thread's life: with timeout 1000, a read that returns after 1200 ms ends the loop.
            while ((-1 == timeout || System.currentTimeMillis() - start <= timeout) && Utils.rvetheadflaglive && !isInterrupted() && threadLiveFlag) {
                start = System.currentTimeMillis();
                //协议尽量保证每一个命令一个回复帧，或者连续传送的回复帧特征一致。读取未超值时就不断读取。
                byte[] frame;
                try {
                    //1.试着读数据
                    frame = transmissionChannelBT.read(timeout);
                    bufferFullFrame = frame;
                } catch (IOException e) {
                    e.printStackTrace();
                    // Shared state is torn down only if this thread is still the recorded one, so
                    // an older thread failing late cannot stop a newer thread started after it.
                    if (mBluChannelReceiveThread == this) {
                        recycleResource();
                    }
                    break;
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    break;
                }
                // A null frame means nothing was read, and the loop simply retries.
                if (frame != null) {
                    // The frame is passed on as complete and at least 8 bytes long, since frame[7]
                    // is read as the command byte.
                    LogUtil.d(TAG, "收到的指令-->" + BytesTools.hexStringOf(frame));
                    //单协议形式吧，单次的读取就一个命令
                    toProtocolCallbackNotify.onNotify(frame[7], frame.length, 0, frame);
                    /*未做容错，如果都是完美帧数据，可以不加这个，绝大多数情况，数据来源是完美帧*/
                }

            }
            // Timeout is reported when a set timeout was exceeded by the last read; this test does
            // not look at why the loop ended.
            if (System.currentTimeMillis() - start > timeout && timeout != -1) {
                /*超时，则通知超时*/
                recycleResource();
                // Shared state is cleared first, then a fixed timeout frame is sent with command
                // -31 and length 0; -31 is also the byte at index 7 of that frame, so listeners
                // reading index 7 see the same command.
                byte[] arrTimeOut = new byte[]{-35, 2, 1, 3, 0, 0, 12, -31, 0, 0, -18, -1};
                bufferFullFrame = arrTimeOut;
                LogUtil.d(TAG, "超时-->" + BytesTools.hexStringOf(arrTimeOut));
                toProtocolCallbackNotify.onNotify(-31, 0, 0, arrTimeOut);
            }

        }

        @Override
        public void interrupt() {
            super.interrupt();
        }
    }

    /**
     * Clearing the flag and nulling the field lets startRveThread create a new thread at once; the
     * old thread is signalled through its flag and an interrupt but not joined, so it may still
     * deliver a frame it was already handling.
     */
    private static void recycleResource() {
        Utils.rvetheadflaglive = false;
        if (mBluChannelReceiveThread != null) {
            Log.v(TAG, "解析线程关闭");
            mBluChannelReceiveThread.setThreadLiveFlag(false);
            mBluChannelReceiveThread.interrupt();
            mBluChannelReceiveThread = null;
        }
    }

    /**
     * Opened, closed and error events go to the UI callback stored by connectBlueTooth, so that
     * callback must be set before any of them fire.
     */
    private static IoHandler ioHandler = new IoHandler() {
        @Override
        public void sessionCreated() {
            LogUtil.d(TAG, "bluetooth create");
        }

        @Override
        public void sessionOpened() {
            LogUtil.d(TAG, "bluetooth Opened");
            blueToothStateCallback.onBlueToothConnected();//蓝牙连接上后，回调到UI
        }

        @Override
        public void sessionClosed() {
            LogUtil.d(TAG, "bluetooth Closed");
            // The receive thread is stopped before the UI hears of the closure, which also leaves
            // startRveThread free to start a fresh one after a reconnect.
            stopRveThread();
            blueToothStateCallback.onBlueToothDisconnected();//蓝牙关闭后，回调到UI
        }

        @Override
        public void sessionIdle() {
            LogUtil.e(TAG, "bluetooth Idle");
        }

        @Override
        public void exceptionCaught(Exception e) {
            LogUtil.e(TAG, "bluetooth err");
            // An error stops only the receive thread and leaves the channel assigned;
            // createChannel later checks isConnected before reusing it.
            recycleResource();
            blueToothStateCallback.onBlueToothDisconnected();//蓝牙出错后，回调到UI
        }

        @Override
        public void messageReceived(Object message) {
            LogUtil.d(TAG, "bluetooth Received");
        }

        @Override
        public void messageSent(Object message) {

        }
    };
    /**
     * 解析线程
     */
    private static BlueChannelReceiveThread mBluChannelReceiveThread;
    private static byte[] bufferFullFrame;
}
