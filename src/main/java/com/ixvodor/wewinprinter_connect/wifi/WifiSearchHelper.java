/*
 * Finds Wi-Fi printers with UDP, and also gives WifiConnect the probe for one known host. search
 * computes the Wi-Fi broadcast address and starts a thread. The thread sends one probe there,
 * collects answers until SEARCH_TIME runs out or stopSearch is called, and reports each distinct
 * sender once. Both paths share sendProbe, receive and nameOf. The 200 ms receive timeout lets the
 * loops check their deadline and the stop flag between answers.
 */
package com.ixvodor.wewinprinter_connect.wifi;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;

/**
 * Finds Wi-Fi printers on the local network: a probe datagram goes to UDP port PRINTER_PORT of
 * the Wi-Fi network's broadcast address, and each printer answers with its name.
 */
public class WifiSearchHelper {
    public static final int PRINTER_PORT = 9100;
    private static final byte[] PROBE = "ixvodor-printer?".getBytes(StandardCharsets.US_ASCII);
    private static final int SEARCH_TIME = 3000;

    /** Called on the search thread. The address is "host:port", as connecting takes it. */
    public interface SearchWifiListener {
        void onWifiDeviceFound(String printerName, String address);

        void onSearchFinished();
    }

    private volatile boolean isScanning = false;
    /**
     * Kept in a field so that stopSearch, on another thread, can close it and so unblock the
     * search thread's receive.
     */
    private volatile DatagramSocket socket;

    public boolean isScanning() {
        return isScanning;
    }

    public void search(Context context, final SearchWifiListener listener) {
        // Only one search runs at a time; the flag is set before the thread starts, so a second
        // call returns at once.
        if (isScanning) return;
        isScanning = true;
        // Computed on the calling thread before the search thread starts.
        final InetAddress broadcast = broadcastAddress(context);
        new Thread(new Runnable() {
            @Override
            public void run() {
                Set<String> found = new HashSet<>();
                try {
                    // With no Wi-Fi address, nothing is sent and the finally block ends the search
                    // at once with no devices.
                    if (broadcast != null) {
                        socket = sendProbe(broadcast, PRINTER_PORT);
                        long end = System.currentTimeMillis() + SEARCH_TIME;
                        // Each pass blocks at most 200 ms, so a stop or the 3000 ms deadline is
                        // seen within about that time.
                        while (isScanning && System.currentTimeMillis() < end) {
                            DatagramPacket answer = receive(socket);
                            // A receive timeout yields null, and the loop goes back to check the
                            // deadline and the stop flag.
                            if (answer == null) continue;
                            // The key is the answer's source address and port; a printer that
                            // answers again from the same port is reported only once.
                            String address = answer.getAddress().getHostAddress() + ":" + answer.getPort();
                            if (found.add(address))
                                listener.onWifiDeviceFound(nameOf(answer), address);
                        }
                    }
                } catch (Exception e) {
                    System.out.println("WIFI搜索异常：" + e.getMessage());
                } finally {
                    // Always runs, also after a stop or an error: it clears the flag and closes
                    // the socket before onSearchFinished is called on this thread.
                    stopSearch();
                    listener.onSearchFinished();
                }
            }
        }).start();
    }

    public void stopSearch() {
        isScanning = false;
        DatagramSocket s = socket;
        // Closing the socket makes a blocked receive throw; the search thread logs it and ends
        // through its finally block.
        if (s != null) s.close();
    }

    /** The name a printer at host:port answers to the probe, or null if none answers in time. */
    static String probe(InetAddress host, int port, int timeout) {
        DatagramSocket s = null;
        try {
            s = sendProbe(host, port);
            long end = System.currentTimeMillis() + timeout;
            // The first answer that arrives within the timeout wins, from whatever sender; each
            // receive waits at most 200 ms.
            while (System.currentTimeMillis() < end) {
                DatagramPacket answer = receive(s);
                if (answer != null) return nameOf(answer);
            }
        } catch (Exception e) {
            System.out.println("WIFI打印机无应答：" + e.getMessage());
        } finally {
            if (s != null) s.close();
        }
        return null;
    }

    private static DatagramSocket sendProbe(InetAddress to, int port) throws Exception {
        DatagramSocket s = new DatagramSocket();
        s.setBroadcast(true);
        // A short receive timeout turns a blocking receive into polling, which the callers'
        // deadline loops need.
        s.setSoTimeout(200);
        s.send(new DatagramPacket(PROBE, PROBE.length, to, port));
        return s;
    }

    private static DatagramPacket receive(DatagramSocket s) throws Exception {
        // Replies are read into 256 bytes; longer datagrams are cut to that length by the socket.
        DatagramPacket packet = new DatagramPacket(new byte[256], 256);
        try {
            s.receive(packet);
            return packet;
        } catch (SocketTimeoutException e) {
            return null;
        }
    }

    private static String nameOf(DatagramPacket packet) {
        // Only the received length is decoded, as UTF-8, so unused buffer bytes do not enter the
        // name.
        return new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8);
    }

    /** The broadcast address of the Wi-Fi network, null when Wi-Fi has no address. */
    private static InetAddress broadcastAddress(Context context) {
        try {
            WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            DhcpInfo dhcp = wifi == null ? null : wifi.getDhcpInfo();
            if (dhcp == null || dhcp.ipAddress == 0) return null;
            int broadcast = (dhcp.ipAddress & dhcp.netmask) | ~dhcp.netmask;
            byte[] quads = new byte[4];
            // Reads the bytes from lowest to highest: 0xFF01A8C0 yields 192, 168, 1, 255, which is
            // 192.168.1.255.
            for (int k = 0; k < 4; k++) quads[k] = (byte) (broadcast >> (k * 8));
            return InetAddress.getByAddress(quads);
        } catch (Exception e) {
            return null;
        }
    }
}
