/*
 * Connects to a printer over GATT and exchanges request/reply frames with it. Connection setup is
 * a callback chain: on connect, an MTU request is made if mtu is above 23, then services are
 * discovered. Discovery picks the first writable characteristic and the first notifying one and
 * enables notifications on the latter. The ready latch then opens, and doConnectDeviceByBluetooth
 * reports success. SendData writes the request in MTU-sized chunks, each acknowledged through the
 * written semaphore, and waits on the received buffer, which onCharacteristicChanged fills and
 * signals.
 */
package com.ixvodor.wewinprinter_connect.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

/**
 * A Bluetooth LE (GATT) link to a printer: requests go to the first writable characteristic, replies
 * come as notifications of the first notifying one and are read as 0x66 frames (length in bytes 1-2).
 */
public class BluetoothConnect_BLE {
    private static final UUID CCC_DESCRIPTOR = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static final int DEFAULT_READ_TIMEOUT = 2000;

    public interface IBluetoothBLEConnectionInterface {
        void OnBluetoothConnectStart();

        void OnBluetoothConnectOver(boolean isAllow);
    }

    private Context context;
    private volatile BluetoothGatt gatt;
    private BluetoothDevice device;
    private BluetoothGattCharacteristic writeCharacteristic;
    private volatile CountDownLatch ready;
    /**
     * Released once for each onCharacteristicWrite; write takes one permit per chunk, so only one
     * chunk is in flight at a time.
     */
    private final Semaphore written = new Semaphore(0);
    /**
     * Notification bytes of the current exchange; it is also the lock and monitor that SendData
     * waits on and the GATT callback signals.
     */
    private final ByteArrayOutputStream received = new ByteArrayOutputStream();
    private volatile boolean isStopConnection = false;
    private boolean isOutputDebugMessage = false;
    /**
     * The ATT MTU in bytes, 23 being the LE default; it sets the write chunk size and is
     * overwritten with the negotiated value.
     */
    private int mtu = 23;
    private int readDataTimeout = DEFAULT_READ_TIMEOUT;

    public BluetoothConnect_BLE(Context context) {
        setContext(context);
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setStopConnection(boolean stopConnection) {
        isStopConnection = stopConnection;
    }

    public void setOutputDebugMessage(boolean outputDebugMessage) {
        isOutputDebugMessage = outputDebugMessage;
    }

    public void setBleMtu(int mtu) {
        this.mtu = mtu;
        // With a live link, this renegotiates at once; otherwise the value is requested on the
        // next connect.
        if (gatt != null) gatt.requestMtu(mtu);
    }

    public void setReadDataTimeout(int timeout) {
        // Zero or a negative value falls back to 2000 ms; the value bounds both the wait for each
        // chunk's write acknowledgement and the wait for the reply.
        readDataTimeout = timeout > 0 ? timeout : DEFAULT_READ_TIMEOUT;
    }

    private final BluetoothGattCallback callback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                // When an MTU above the default is wanted, service discovery is put off until
                // onMtuChanged so that the MTU is settled first.
                if (mtu > 23) g.requestMtu(mtu);
                else g.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                if (gatt == g) gatt = null;
                g.close();
            }
        }

        @Override
        public void onMtuChanged(BluetoothGatt g, int newMtu, int status) {
            // A failed negotiation falls back to 23, so chunks stay at 20 bytes.
            mtu = status == BluetoothGatt.GATT_SUCCESS ? newMtu : 23;
            // Discovers services only during setup, while no write characteristic has been chosen
            // yet; a later renegotiation from setBleMtu only updates mtu.
            if (writeCharacteristic == null) g.discoverServices();
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            BluetoothGattCharacteristic notify = null;
            for (BluetoothGattService service : g.getServices()) {
                for (BluetoothGattCharacteristic c : service.getCharacteristics()) {
                    int p = c.getProperties();
                    if (writeCharacteristic == null && (p & (BluetoothGattCharacteristic.PROPERTY_WRITE
                            | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE)) != 0)
                        writeCharacteristic = c;
                    if (notify == null && (p & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0)
                        notify = c;
                }
            }
            // When either role is missing, the latch is never counted down, so the connect wait
            // runs to its timeout and reports failure.
            if (writeCharacteristic == null || notify == null) return;
            g.setCharacteristicNotification(notify, true);
            BluetoothGattDescriptor descriptor = notify.getDescriptor(CCC_DESCRIPTOR);
            if (descriptor == null) {
                // With no client-configuration descriptor there is nothing to write, so the link
                // counts as ready at once.
                ready.countDown();
                return;
            }
            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            g.writeDescriptor(descriptor);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            ready.countDown();
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            // Released whatever the status, so a failed chunk write still lets write move on to
            // the next chunk.
            written.release();
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic c) {
            // Appends and wakes SendData under the same lock it waits on, so no notification is
            // lost between its length check and its wait.
            synchronized (received) {
                byte[] value = c.getValue();
                received.write(value, 0, value.length);
                received.notifyAll();
            }
        }
    };

    public void doConnectDeviceByBluetooth(final Object device, final IBluetoothBLEConnectionInterface listener, final int connectTimeout) {
        listener.OnBluetoothConnectStart();
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean ok = false;
                try {
                    doCloseConnect();
                    BluetoothConnect_BLE.this.device = (BluetoothDevice) device;
                    ready = new CountDownLatch(1);
                    gatt = BluetoothConnect_BLE.this.device.connectGatt(context, false, callback);
                    // A timeout of zero or less becomes 5000 ms; success needs the latch to open
                    // in time and no stop request, otherwise the listener gets false.
                    ok = ready.await(connectTimeout > 0 ? connectTimeout : 5000, TimeUnit.MILLISECONDS) && !isStopConnection;
                } catch (Exception e) {
                    System.out.println("BLE连接失败：" + e.getMessage());
                }
                listener.OnBluetoothConnectOver(ok);
            }
        }).start();
    }

    public String getPrinterName() {
        return BluetoothConnect_SPP.nameOf(device);
    }

    public BluetoothDevice getBluetoothDevice() {
        return device;
    }

    /**
     * Clears gatt before closing, so a concurrent write sees no link and returns false instead of
     * using a closed GATT object.
     */
    public void doCloseConnect() {
        BluetoothGatt g = gatt;
        gatt = null;
        writeCharacteristic = null;
        if (g != null) {
            g.disconnect();
            g.close();
        }
    }

    /** Sends the buffer; receiveBytes > 0 waits for that many bytes, else for one 0x66 frame. */
    public synchronized byte[] SendData(byte[] buffer, int receiveBytes) {
        synchronized (received) {
            // Leftover bytes from an earlier exchange are dropped before sending, so the reply is
            // read from the start of the buffer.
            received.reset();
        }
        if (!write(buffer)) return null;
        long end = System.currentTimeMillis() + readDataTimeout;
        synchronized (received) {
            try {
                while (true) {
                    byte[] data = received.toByteArray();
                    // With no byte count, the frame length is read little-endian from bytes 1-2:
                    // 66 0A 00 gives 0x000A, so 10 bytes are awaited. Until three bytes have
                    // arrived, or when the first byte is not 0x66, the need is Integer.MAX_VALUE
                    // and only the timeout ends the wait.
                    int need = receiveBytes > 0 ? receiveBytes
                            : data.length >= 3 && data[0] == 0x66 ? ((data[2] & 0xFF) << 8 | (data[1] & 0xFF)) : Integer.MAX_VALUE;
                    // Exactly need bytes are returned; any extra bytes of the same exchange are
                    // discarded.
                    if (data.length >= need) return Arrays.copyOf(data, need);
                    long wait = end - System.currentTimeMillis();
                    if (wait <= 0) break;
                    received.wait(wait);
                }
            } catch (InterruptedException ignored) {
            }
        }
        if (isOutputDebugMessage) System.out.println("BLE接收数据超时！");
        return null;
    }

    public synchronized void SendDataPro(byte[] buffer) {
        write(buffer);
    }

    private boolean write(byte[] buffer) {
        BluetoothGatt g = gatt;
        if (g == null || writeCharacteristic == null) return false;
        // ATT takes 3 bytes of each packet, so mtu 23 gives 20-byte chunks; a 45-byte buffer goes
        // out as 20, 20 and 5. An empty buffer sends nothing and counts as written.
        int size = Math.max(1, mtu - 3);
        try {
            for (int start = 0; start < buffer.length; start += size) {
                writeCharacteristic.setValue(Arrays.copyOfRange(buffer, start, Math.min(buffer.length, start + size)));
                // Stops at the first chunk the stack refuses or that is not acknowledged within
                // readDataTimeout; the chunks sent before it stay sent.
                if (!g.writeCharacteristic(writeCharacteristic)
                        || !written.tryAcquire(readDataTimeout, TimeUnit.MILLISECONDS))
                    return false;
            }
            return true;
        } catch (InterruptedException e) {
            return false;
        }
    }
}
