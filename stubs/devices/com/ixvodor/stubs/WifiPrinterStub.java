// Stand-in for a Wi-Fi label printer on loopback: answers the search probe, takes the TCP link and hands what it receives to LabelPrinterProtocol.
package com.ixvodor.stubs;

import java.io.Closeable;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * Listens on 127.0.0.1:9100, UDP for the search probe ("ixvodor-printer?", answered with the
 * printer's name) and TCP for one link at a time. While switched on, each byte received goes to
 * the protocol and its replies go back. Switched off it answers every request with 2A bytes;
 * occupied, with the "occupied" frame; silent, with nothing.
 */
public class WifiPrinterStub implements Closeable {
    public static final int PORT = 9100;

    public enum State {on, off, occupied, silent}

    private static final byte[] PROBE = "ixvodor-printer?".getBytes(StandardCharsets.US_ASCII);
    private static final byte[] POWER_OFF = {0x66, 0x09, 0x00, 0x2A, 0x2A, 0x2A, 0x2A, 0x2A, 0x00};
    private static final byte[] OCCUPIED = {0x66, 0x06, 0x00, 0x11, 0x00, (byte) 0x83};

    private final LabelPrinterProtocol protocol;
    private final DatagramSocket udp;
    private final ServerSocket tcp;
    private volatile State state = State.on;
    private volatile Socket link;
    private volatile boolean closed = false;

    public WifiPrinterStub(LabelPrinterProtocol protocol) throws Exception {
        this.protocol = protocol;
        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        // Another build on this machine may still hold the port for a moment.
        long end = System.currentTimeMillis() + 30000;
        DatagramSocket u = null;
        ServerSocket t = null;
        while (t == null) {
            try {
                u = new DatagramSocket(new InetSocketAddress(loopback, PORT));
                t = new ServerSocket();
                t.setReuseAddress(true);
                t.bind(new InetSocketAddress(loopback, PORT));
            } catch (BindException e) {
                if (u != null) u.close();
                if (t != null) t.close();
                u = null;
                t = null;
                if (System.currentTimeMillis() > end) throw e;
                Thread.sleep(200);
            }
        }
        udp = u;
        tcp = t;
        start(this::answerProbes);
        start(this::serveLinks);
    }

    public LabelPrinterProtocol getProtocol() {
        return protocol;
    }

    /** The address a search reports and a connection takes. */
    public String getAddress() {
        return "127.0.0.1:" + PORT;
    }

    public void setState(State state) {
        this.state = state;
    }

    private static void start(Runnable r) {
        Thread t = new Thread(r, "WifiPrinterStub");
        t.setDaemon(true);
        t.start();
    }

    private void answerProbes() {
        byte[] name = protocol.getName().getBytes(StandardCharsets.UTF_8);
        byte[] buffer = new byte[64];
        while (!closed) {
            try {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                udp.receive(packet);
                if (packet.getLength() == PROBE.length && new String(buffer, 0, PROBE.length, StandardCharsets.US_ASCII)
                        .equals(new String(PROBE, StandardCharsets.US_ASCII)))
                    udp.send(new DatagramPacket(name, name.length, packet.getSocketAddress()));
            } catch (Exception e) {
                if (closed) return;
            }
        }
    }

    private void serveLinks() {
        while (!closed) {
            try (Socket s = tcp.accept()) {
                link = s;
                InputStream in = s.getInputStream();
                OutputStream out = s.getOutputStream();
                byte[] buffer = new byte[4096];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    byte[] reply;
                    if (state == State.on) reply = protocol.receive(buffer, 0, n);
                    else if (state == State.off) reply = POWER_OFF;
                    else if (state == State.occupied) reply = OCCUPIED;
                    else reply = new byte[0];
                    out.write(reply);
                    out.flush();
                }
            } catch (Exception e) {
                if (closed) return;
            }
        }
    }

    @Override
    public void close() {
        closed = true;
        udp.close();
        try {
            tcp.close();
            if (link != null) link.close();
        } catch (Exception ignored) {
        }
    }
}
