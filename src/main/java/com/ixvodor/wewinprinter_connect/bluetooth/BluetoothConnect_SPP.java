/*
 * Opens an RFCOMM socket to a Bluetooth device with the serial-port service UUID, on a background
 * thread, and reports the outcome to a listener. After that, callers use getOutStream and
 * getInStream for the printer protocol. The socket and device fields are set only after connect()
 * succeeds, and doCloseConnect closes and clears the socket before each new attempt. nameOf is
 * shared with the LE link for the printer name.
 */
package com.ixvodor.wewinprinter_connect.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import com.ixvodor.wewinprinter_connect.SocketLinks;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

/**
 * A Bluetooth serial-port (RFCOMM, SPP) link to a paired printer.
 */
public class BluetoothConnect_SPP {
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    public interface IBluetoothSPPConnectionInterface {
        void OnBluetoothConnectStart();

        void OnBluetoothConnectOver(boolean isAllow);
    }

    private volatile BluetoothSocket socket;
    private BluetoothDevice device;
    private volatile boolean isStopConnection = false;

    public void setStopConnection(boolean stopConnection) {
        isStopConnection = stopConnection;
    }

    /** The timeout is the RFCOMM stack's own: connect() blocks until it succeeds or fails. */
    public void doConnectDeviceByBluetooth(final Object device, final IBluetoothSPPConnectionInterface listener, int connectTimeout) {
        listener.OnBluetoothConnectStart();
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean ok = false;
                BluetoothSocket s = null;
                try {
                    doCloseConnect();
                    BluetoothDevice d = (BluetoothDevice) device;
                    // Discovery is cancelled first because a running inquiry slows or disturbs
                    // RFCOMM connection setup.
                    BluetoothAdapter.getDefaultAdapter().cancelDiscovery();
                    s = d.createRfcommSocketToServiceRecord(SPP_UUID);
                    s.connect();
                    // Published only after connect() returns, so the streams stay null while the
                    // attempt is in progress or after it fails.
                    socket = s;
                    BluetoothConnect_SPP.this.device = d;
                    // A stop request made during the blocking connect turns success into false,
                    // but the socket is kept open.
                    ok = !isStopConnection;
                } catch (Exception e) {
                    System.out.println("蓝牙连接失败：" + e.getMessage());
                    // A socket whose connect failed is closed here, since it was never stored for
                    // doCloseConnect to reach.
                    if (s != null) SocketLinks.closeQuietly(s);
                }
                listener.OnBluetoothConnectOver(ok);
            }
        }).start();
    }

    public OutputStream getOutStream() {
        // With no socket, the NullPointerException is caught by SocketLinks.orNull and null is
        // returned, as for any stream error.
        return SocketLinks.orNull(() -> socket.getOutputStream());
    }

    public InputStream getInStream() {
        return SocketLinks.orNull(() -> socket.getInputStream());
    }

    public String getPrinterName() {
        return nameOf(device);
    }

    /** The device's name; "" when there is no device or it has no name. */
    static String nameOf(BluetoothDevice device) {
        // Either a missing device or a null name from the platform (for example without the needed
        // permission) gives the empty string.
        String name = device == null ? null : device.getName();
        return name == null ? "" : name;
    }

    public BluetoothDevice getBluetoothDevice() {
        return device;
    }

    public void doCloseConnect() {
        // SocketLinks.closeQuietly skips a null socket and swallows close errors, so calling this
        // twice is harmless.
        SocketLinks.closeQuietly(socket);
        socket = null;
    }

    public void doOpenBluetooth() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter != null) adapter.enable();
    }

    public void doCloseBluetooth() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter != null) adapter.disable();
    }
}
