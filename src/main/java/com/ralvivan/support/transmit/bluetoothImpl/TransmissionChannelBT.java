package com.ralvivan.support.transmit.bluetoothImpl;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;

import com.ralvivan.speedtestsdk.Connections.impl.TcpSocketClient;
import com.ralvivan.support.transmit.ITransmissionChannel;
import com.ralvivan.support.transmit.IoHandler;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.TimeUnit;

/**
 * The link to the box: a Bluetooth serial-port (RFCOMM) socket, a reader thread that cuts the
 * stream into the box's frames, and a queue of the frames not yet read.
 */
public class TransmissionChannelBT implements ITransmissionChannel {
    /** The serial port profile. */
    public static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    private static TransmissionChannelBT instance;

    private final String btAddr;
    private final List<IoHandler> handlers = new CopyOnWriteArrayList<>();
    private final LinkedBlockingDeque<byte[]> frames = new LinkedBlockingDeque<>();
    private BluetoothSocket socket;
    private OutputStream out;
    private Thread reader;
    private volatile boolean connected;

    private TransmissionChannelBT(String btAddr) {
        this.btAddr = btAddr;
    }

    /** The channel to this address; a new one unless the last one is still connected to it. */
    public static synchronized ITransmissionChannel getInstance(String btAddr) {
        if (instance == null || !instance.connected || !instance.btAddr.equals(btAddr)) {
            instance = new TransmissionChannelBT(btAddr);
        }
        return instance;
    }

    @Override
    public boolean isConnected() {
        return connected;
    }

    @Override
    public void registerIoHandler(IoHandler handler) {
        if (!handlers.contains(handler)) {
            handlers.add(handler);
        }
    }

    @Override
    public void unregisterIoHandler(IoHandler handler) {
        handlers.remove(handler);
    }

    @Override
    public void create() throws IOException {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            throw fail(new IOException("Bluetooth is not supported"));
        }
        try {
            socket = adapter.getRemoteDevice(btAddr).createRfcommSocketToServiceRecord(SPP_UUID);
        } catch (IOException | RuntimeException e) {
            throw fail(e instanceof IOException ? (IOException) e : new IOException(e));
        }
        for (IoHandler h : handlers) h.sessionCreated();
    }

    @Override
    public void connect() throws IOException {
        try {
            socket.connect();
            out = socket.getOutputStream();
            final DataInputStream in = new DataInputStream(socket.getInputStream());
            reader = new Thread("bt-reader " + btAddr) {
                @Override
                public void run() {
                    readFrames(in);
                }
            };
            reader.setDaemon(true);
            connected = true;
            reader.start();
        } catch (IOException e) {
            try {
                socket.close();
            } catch (IOException ignored) {
                // closing anyway
            }
            throw fail(e);
        }
        for (IoHandler h : handlers) h.sessionOpened();
    }

    private IOException fail(IOException e) {
        for (IoHandler h : handlers) h.exceptionCaught(e);
        return e;
    }

    /** Queues each whole frame of the stream, cut as the speed box's TCP link cuts them. */
    private void readFrames(DataInputStream in) {
        try {
            while (connected) {
                byte[] frame = TcpSocketClient.readFrame(in);
                frames.add(frame);
                for (IoHandler h : handlers) h.messageReceived(frame);
            }
        } catch (IOException e) {
            // the link broke, the box closed it, or disconnect closed it
        }
        close();
    }

    @Override
    public void disconnect() {
        close();
    }

    private void close() {
        synchronized (this) {
            if (!connected) return;
            connected = false;
        }
        try {
            socket.close();
        } catch (IOException e) {
            // closing anyway
        }
        reader.interrupt();
        for (IoHandler h : handlers) h.sessionClosed();
    }

    @Override
    public void write(byte[] data) throws IOException {
        frames.clear();
        writeNoClear(data);
    }

    @Override
    public void writeNoClear(byte[] data) throws IOException {
        if (!connected) throw new IOException("not connected");
        synchronized (out) {
            out.write(data);
            out.flush();
        }
        for (IoHandler h : handlers) h.messageSent(data);
    }

    @Override
    public byte[] read(long ms) throws IOException, InterruptedException {
        // null only once more than ms have passed: BTChannel's receive thread reads a null that
        // came at exactly ms as in time and reads again instead of reporting its timeout
        long end = System.currentTimeMillis() + ms + 1;
        while (true) {
            long wait = ms == -1 ? 200 : Math.min(200, end - System.currentTimeMillis());
            if (wait <= 0) return null;
            byte[] frame = frames.poll(wait, TimeUnit.MILLISECONDS);
            if (frame != null) {
                // A reader stopped while the frame came in leaves it to the next reader.
                if (Thread.interrupted()) {
                    frames.offerFirst(frame);
                    throw new InterruptedException();
                }
                return frame;
            }
            if (!connected) throw new IOException("not connected");
        }
    }
}
