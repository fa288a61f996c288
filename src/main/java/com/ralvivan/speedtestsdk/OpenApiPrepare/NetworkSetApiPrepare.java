/*
 * Static entry points for the module's network set-up. Uplink calls go to the shared BaseManager
 * and do nothing, or return false, while none exists. AP open/close and 5G-off orders each open a
 * fresh TcpSocketClient to the box, send one frame and wait up to three seconds for a reply with
 * the same command byte. Wi-Fi join, check and forget use the SSID, password and policy from the
 * last module property report.
 */
package com.ralvivan.speedtestsdk.OpenApiPrepare;

import android.content.Context;
import android.net.wifi.WifiManager;

import com.ralvivan.speedtestsdk.Connections.IConnectionServerCallback;
import com.ralvivan.speedtestsdk.Connections.impl.TcpSocketClient;
import com.ralvivan.speedtestsdk.Protocols.impl.BOX_AP.CommandGeneratorM2PBox;
import com.ralvivan.speedtestsdk.oldmanagers.BaseManager;
import com.ralvivan.support.openapi.SuperModuleNetSetOpenApi;
import com.ralvivan.support.openapi.SuperModuleOpenApi;
import com.ralvivan.support.util.WifiConnectUtil;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The network set-up of the super module: its uplink (through the manager), its own AP (orders
 * on a short link of their own), and the handset joining that AP through the Wi-Fi manager.
 */
public class NetworkSetApiPrepare {
    /** The box's port, as M2pBoxSpeedTestManager names it. */
    private static final int PORT = 15566;
    /**
     * Total budget in milliseconds for connecting, writing and receiving the reply in exchange.
     */
    private static final long REPLY_TIMEOUT = 3000;

    public static boolean setNetWork(SuperModuleNetSetOpenApi.BaseNetconfigurate netconfigurate,
            SuperModuleNetSetOpenApi.NetResultInfoUiCallback callback) {
        return BaseManager.mBaseManager != null && BaseManager.mBaseManager.setNetWork(netconfigurate, callback);
    }

    public static void scanRemoteApInfo(SuperModuleNetSetOpenApi.NetResultInfoUiCallback callback) {
        if (BaseManager.mBaseManager != null) {
            BaseManager.mBaseManager.scanRemoteApSignal(callback);
        }
    }

    public static void getRemoteApConnectState(SuperModuleNetSetOpenApi.NetResultInfoUiCallback callback) {
        if (BaseManager.mBaseManager != null) {
            BaseManager.mBaseManager.getRemoteApConnectState(callback);
        }
    }

    /** Sent without waiting for the box's answer. */
    public static void closeModule5G() {
        // Runs off the caller's thread because exchange blocks for up to REPLY_TIMEOUT; the reply
        // is discarded.
        new Thread() {
            @Override
            public void run() {
                try {
                    exchange(CommandGeneratorM2PBox.GenCloseModule5GOrder());
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        }.start();
    }

    public static boolean openModuleAp() throws InterruptedException {
        // True only when the box's reply has 1 as its key byte.
        return isDone(exchange(CommandGeneratorM2PBox.GenModuleApOrder(true)));
    }

    public static boolean closeModuleAp() throws InterruptedException {
        return isDone(exchange(CommandGeneratorM2PBox.GenModuleApOrder(false)));
    }

    /** Joins the AP the module last reported in its property; false before any report. */
    public static boolean connectSuperModuleAp(Context context) {
        SuperModuleOpenApi.SuperModuleProperty property = SuperMOpenApiHelper.getModuleProperty();
        return property != null && wifi(context).connect(property.getModuleApSSid(),
                property.getModuleApPassword(), property.getApSecurityPolicy());
    }

    public static boolean isConnectedAssignAp(Context context) {
        SuperModuleOpenApi.SuperModuleProperty property = SuperMOpenApiHelper.getModuleProperty();
        return property != null && wifi(context).isConnected(property.getModuleApSSid());
    }

    public static boolean distroySuperModuleAp(Context context) {
        SuperModuleOpenApi.SuperModuleProperty property = SuperMOpenApiHelper.getModuleProperty();
        return property != null && wifi(context).forget(property.getModuleApSSid());
    }

    private static WifiConnectUtil wifi(Context context) {
        return new WifiConnectUtil((WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE));
    }

    /**
     * Byte 9 is the reply's key. A frame with reply[9] == 1 counts as done, while null (timeout or
     * failed connect) or a frame of nine bytes or fewer does not.
     */
    private static boolean isDone(byte[] reply) {
        return reply != null && reply.length > 9 && reply[9] == 1;
    }

    /** Sends the order on a link of its own and returns the box's reply to it, or null. */
    private static byte[] exchange(final byte[] order) throws InterruptedException {
        final BlockingQueue<byte[]> replies = new LinkedBlockingQueue<>();
        TcpSocketClient client = new TcpSocketClient(new IConnectionServerCallback() {
            @Override
            public void onNotify(int cmd, int len, int extra, Object info) {
                // A null info is the connect-failed notice; an empty array is queued as a marker
                // so the write loop stops waiting.
                if (info == null) {
                    replies.add(new byte[0]);
                } else if (cmd == order[7]) {
                    replies.add((byte[]) info);
                }
            }
        }, PORT);
        // One deadline covers both phases, so time spent waiting for the connection is taken from
        // the reply wait.
        long end = System.currentTimeMillis() + REPLY_TIMEOUT;
        try {
            client.connectRemoteDevice(null);
            // write returns false until the connect thread has set the output stream; it is
            // retried every 20 ms until the deadline passes or the failure marker arrives.
            while (!client.write(order)) {
                if (System.currentTimeMillis() > end || !replies.isEmpty()) {
                    return null;
                }
                Thread.sleep(20);
            }
            // Returns null on timeout; a failure marker queued after the write comes back as an
            // empty array, which isDone treats as not done.
            return replies.poll(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS);
        } finally {
            // Closing in finally drops the link on every path, including timeouts and interrupts.
            client.close();
        }
    }
}
