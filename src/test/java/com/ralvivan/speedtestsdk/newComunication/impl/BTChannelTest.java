/*
 * Exercises BTChannel and BlueToothOperApi over a simulated box link. It covers a synchronous
 * exchange, the link-state callbacks, a failed connect, and timeouts on both the synchronous and
 * the callback read paths. recorder appends each link event to a thread-safe list. After each
 * test, recorder is unregistered, the receive thread stopped, the link dropped, and the box
 * powered off if one was started.
 */
package com.ralvivan.speedtestsdk.newComunication.impl;

import static com.ralvivan.stubs.AppStart.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;

import com.ralvivan.speedtestsdk.newProtocols.NewCommandGenerator;
import com.ralvivan.stubs.AppStart;
import com.ralvivan.stubs.box.MeasuringBox;
import com.ralvivan.support.openapi.BlueToothOperApi;
import com.ralvivan.support.transmit.bluetoothImpl.TransmissionChannelBT;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.SocketTimeoutException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BTChannelTest {
    /**
     * Copy-on-write, since link callbacks may arrive on threads other than the test's.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();
    private MeasuringBox box;

    private final BlueToothOperApi.BlueToothStateChangeCallback recorder = new BlueToothOperApi.BlueToothStateChangeCallback() {
        @Override
        public void onBlueToothConnecting() {
            events.add("connecting");
        }

        @Override
        public void onBlueToothConnected() {
            events.add("connected");
        }

        @Override
        public void onBlueToothDisconnected() {
            events.add("disconnected");
        }
    };

    @After
    public void disconnect() {
        BlueToothOperApi.unregisterStateCallback(recorder);
        BTChannel.stopRveThread();
        BlueToothOperApi.disconnectBlueTooth();
        if (box != null) box.powerOff();
    }

    @Test
    public void connectExchangeAndDisconnectReportTheLink() throws Exception {
        box = AppStart.connectBox();
        // Registered after the connect, so only the later disconnect is recorded.
        BlueToothOperApi.registerStateCallback(recorder);
        box.frontFunction = 21;
        // writeSync waits up to 1000 ms for the reply; byte 7 is 0xAE and byte 9 carries the front
        // function 21 set on the box.
        byte[] reply = BTChannel.writeSync(NewCommandGenerator.FunctionAsk.genCmd(), 1000);
        assertEquals((byte) 0xAE, reply[7]);
        assertEquals(21, reply[9]);
        BlueToothOperApi.disconnectBlueTooth();
        assertEquals(List.of("disconnected"), events);
    }

    @Test
    public void failedConnectIsReported() throws Exception {
        // The connect path needs BLUETOOTH_CONNECT granted before it can open a socket.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        // a socket that no box answers: its connect fails
        BluetoothAdapter.getDefaultAdapter().getRemoteDevice(AppStart.BOX_ADDR)
                .createRfcommSocketToServiceRecord(TransmissionChannelBT.SPP_UUID).close();
        // recorder is passed as the connect callback here, so it sees "connecting" and then the
        // failure as "disconnected".
        BlueToothOperApi.connectBlueTooth(AppStart.BOX_ADDR, recorder);
        assertTrue(idleUntil(() -> events.contains("disconnected"), 3000));
        assertEquals(List.of("connecting", "disconnected"), events);
    }

    @Test
    public void silentBoxTimesOutBothReaders() throws Exception {
        box = AppStart.connectBox();
        box.silent = true;
        try {
            // With the box silent, no reply arrives within 300 ms and writeSync throws
            // SocketTimeoutException.
            BTChannel.writeSync(NewCommandGenerator.FunctionAsk.genCmd(), 300);
            fail("no reply expected");
        } catch (SocketTimeoutException expected) {
        }
        List<Integer> notified = new CopyOnWriteArrayList<>();
        // Records each command code that the receive side hands to the callback.
        BTChannel.setFromChannelRevCallBack((cmd, len, extra, info) -> notified.add(cmd));
        box.silent = false;
        // writeAndRve returns without the reply; results arrive through the callback set above.
        BTChannel.writeAndRve(NewCommandGenerator.FunctionAsk.genCmd(), 500);
        assertTrue(idleUntil(() -> notified.size() == 2, 3000));
        // 0xAE cast through byte to int is -82, so the codes are compared in that sign-extended
        // form; -31 is the second code reported.
        assertEquals(List.of((int) (byte) 0xAE, -31), notified);
    }
}
