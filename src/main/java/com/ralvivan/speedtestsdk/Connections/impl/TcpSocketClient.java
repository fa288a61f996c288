package com.ralvivan.speedtestsdk.Connections.impl;

import com.ralvivan.speedtestsdk.Connections.IConnectionServerCallback;
import com.ralvivan.speedtestsdk.Tool.LogUtil;
import com.ralvivan.speedtestsdk.newProtocols.NewCommandGenerator;
import com.ralvivan.support.util.DeviceRoot;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Arrays;

/**
 * The TCP link to the speed box. Each whole frame the box sends goes to the callback as
 * onNotify(frame[7], length, 0, frame); a failed connect as onNotify(115, 0, 0, null).
 */
public class TcpSocketClient {
    private static final String TAG = "TcpSocketClient";
    /** The box's address on its own AP (the handset takes 192.168.2.2 there). */
    public static final String BOX_HOST = "192.168.2.1";
    public static final int STATE_CONNECT_FAILED = 115;
    private static final int CONNECT_TIMEOUT = 5000;

    private final IConnectionServerCallback mCallback;
    private final int mPort;
    private String mHost;
    private Socket mSocket;
    private OutputStream mOut;
    private Socket mConnecting;

    public TcpSocketClient(IConnectionServerCallback callback, int port) {
        mCallback = callback;
        mPort = port;
    }

    /**
     * @param host the box's address, or null for its own one
     */
    public void connectRemoteDevice(String host) {
        mHost = host != null ? host : DeviceRoot.host(BOX_HOST);
        connectToServer();
    }

    /** Connects, or connects again, on a thread of its own that then reads the box's frames. */
    public void connectToServer() {
        new Thread(TAG) {
            @Override
            public void run() {
                Socket socket = new Socket();
                synchronized (TcpSocketClient.this) {
                    mConnecting = socket;
                }
                try {
                    socket.connect(new InetSocketAddress(mHost, mPort), CONNECT_TIMEOUT);
                    synchronized (TcpSocketClient.this) {
                        if (mConnecting != socket) {
                            try {
                                socket.close();
                            } catch (IOException ignored) {
                            }
                            return;
                        }
                        close();
                        mSocket = socket;
                        mOut = socket.getOutputStream();
                    }
                } catch (IOException e) {
                    LogUtil.e(TAG, "连接失败 " + mHost + ":" + mPort + " " + e.getMessage());
                    mCallback.onNotify(STATE_CONNECT_FAILED, 0, 0, null);
                    return;
                }
                readFrames(socket);
            }
        }.start();
    }

    private void readFrames(Socket socket) {
        try {
            DataInputStream in = new DataInputStream(socket.getInputStream());
            while (true) {
                byte[] frame = readFrame(in);
                mCallback.onNotify(frame[7], frame.length, 0, frame);
            }
        } catch (IOException e) {
            // Closed here or by the box; the manager's watchdog connects again.
            LogUtil.i(TAG, "连接断开 " + e.getMessage());
        }
    }

    /** The next whole frame of the stream; bytes before a frame's start are skipped. */
    public static byte[] readFrame(DataInputStream in) throws IOException {
        byte[] head = new byte[NewCommandGenerator.HEAD_LEN];
        while (true) {
            in.readFully(head, 0, 1);
            if ((head[0] & 0xFF) != NewCommandGenerator.START) {
                continue;
            }
            in.readFully(head, 1, head.length - 1);
            int len = NewCommandGenerator.frameLength(head);
            if (len >= head.length + 1 + NewCommandGenerator.TAIL_LEN) {
                byte[] frame = Arrays.copyOf(head, len);
                in.readFully(frame, head.length, len - head.length);
                return frame;
            }
        }
    }

    /** @return false when there is no link or the write failed */
    public synchronized boolean write(byte[] data) {
        if (mOut == null) {
            return false;
        }
        try {
            mOut.write(data);
            mOut.flush();
            return true;
        } catch (IOException e) {
            LogUtil.e(TAG, "写失败 " + e.getMessage());
            return false;
        }
    }

    public synchronized void close() {
        mConnecting = null;
        if (mSocket != null) {
            try {
                mSocket.close();
            } catch (IOException e) {
                LogUtil.e(TAG, "关闭失败 " + e.getMessage());
            }
            mSocket = null;
            mOut = null;
        }
    }
}
