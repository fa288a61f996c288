// Stand-in for the measuring box: the device at the other end of the Bluetooth serial link (Robolectric's shadow socket), answering the box's frames from its own state.
package com.ralvivan.stubs.box;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;

import com.ralvivan.speedtestsdk.Connections.impl.TcpSocketClient;
import com.ralvivan.speedtestsdk.newProtocols.NewCommandGenerator;
import com.ralvivan.support.transmit.bluetoothImpl.TransmissionChannelBT;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothSocket;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class MeasuringBox {
    /** The function the box runs: 16 MCU update, 17 PON test, 19 pair test, 21/22 checks, 32 ID card. */
    public volatile int frontFunction = 16;
    /** The function register: bit n-1 for the n-th FunctionRegisterApi module type. */
    public volatile long registerNo;
    /** When set, the box reads but answers nothing. */
    public volatile boolean silent;
    /** The code in front of the barcode module; null: none (a scan gives no answer). */
    public volatile String barcode;
    /** The fibre's state the white-light check finds: a QingCheckApi result, 0..7; -1: it reports none. */
    public volatile int fibreState = 2;
    public volatile boolean barcodeOn, flashLightOn, redLightOn, qingCheckOn;
    /** The version bytes of the MCU updates the box was told to run. */
    public final List<Byte> mcuUpdates = new CopyOnWriteArrayList<>();

    private final DataInputStream fromApp;
    private final OutputStream toApp;
    private final Thread thread;
    private volatile boolean on = true;

    /** Switches the box on at this Bluetooth address; it serves the link the app opens to it. */
    public MeasuringBox(String btAddr) throws IOException {
        BluetoothSocket socket = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(btAddr)
                .createRfcommSocketToServiceRecord(TransmissionChannelBT.SPP_UUID);
        ShadowBluetoothSocket link = Shadow.extract(socket);
        fromApp = new DataInputStream(link.getOutputStreamSink());
        toApp = link.getInputStreamFeeder();
        thread = new Thread("measuring box") {
            @Override
            public void run() {
                serve();
            }
        };
        thread.setDaemon(true);
        thread.start();
    }

    /** Switches the box off: the app's side of the link ends. */
    public void powerOff() {
        on = false;
        thread.interrupt();
        try {
            toApp.close();
        } catch (IOException e) {
            // already closed
        }
    }

    private void serve() {
        while (on) {
            try {
                byte[] frame = TcpSocketClient.readFrame(fromApp);
                answer(frame[7] & 0xFF, frame);
            } catch (EOFException e) {
                return;
            } catch (IOException e) {
                // The pipe reports "Write end dead" while the app's last writing thread is gone:
                // wait for the next write.
                if (!on) return;
                try {
                    Thread.sleep(5);
                } catch (InterruptedException ie) {
                    return;
                }
            }
        }
    }

    protected void answer(int cmd, byte[] frame) throws IOException {
        byte data = frame[9];
        switch (cmd) {
            case 0xAE:
                send(cmd, (byte) frontFunction);
                break;
            case 0xAD:
                long r = registerNo;
                send(cmd, (byte) (r >> 24), (byte) (r >> 16), (byte) (r >> 8), (byte) r);
                break;
            case 0xA3:
                mcuUpdates.add(data);
                send(cmd, data);
                break;
            case 0xEB:
                barcodeOn = data == 0x10;
                send(cmd, data);
                if (barcodeOn) {
                    // the module's status once it has started: on, and its name
                    byte[] status = new byte[21];
                    status[0] = data;
                    byte[] name = "SCAN ENGINE 1.0".getBytes(StandardCharsets.US_ASCII);
                    System.arraycopy(name, 0, status, 1, name.length);
                    send(cmd, status);
                }
                break;
            case 0xEC:
                if (barcodeOn && barcode != null) {
                    send(cmd, (barcode + "\r\n").getBytes(StandardCharsets.UTF_8));
                }
                break;
            case 0xE7:
                flashLightOn = data == 0x10;
                send(cmd, data);
                break;
            case 0xE8:
                redLightOn = data == 0x10;
                send(cmd, (byte) (redLightOn ? 1 : 3));
                break;
            case 0xE9:
                qingCheckOn = data == 0x10;
                send(cmd, (byte) (qingCheckOn ? 161 : 163));
                break;
            case 0xEA:
                send(cmd, (byte) (qingCheckOn ? 165 : 166));
                if (qingCheckOn && fibreState >= 0) {
                    // the check takes its time before the box reports what it found
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        return;
                    }
                    send(0xED, (byte) fibreState);
                }
                break;
            default:
                break;
        }
    }

    protected void send(int cmd, byte... data) throws IOException {
        if (silent) return;
        synchronized (toApp) {
            toApp.write(NewCommandGenerator.frame(cmd, data));
            toApp.flush();
        }
    }
}
