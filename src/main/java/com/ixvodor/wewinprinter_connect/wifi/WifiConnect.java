/*
 * Connects to a Wi-Fi printer over TCP on a background thread and reports the result to a
 * listener. The target string is split into host and port, the printer's name is asked with a UDP
 * probe, and only when it answers is the TCP socket opened. The name and "host:port" are recorded
 * for getPrinterName and getWifiInfo. The socket is volatile because it is written on the connect
 * thread and read by the caller's stream getters.
 */
package com.ixvodor.wewinprinter_connect.wifi;

import android.content.Context;
import android.net.wifi.WifiManager;

import com.ixvodor.wewinprinter_connect.SocketLinks;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * A TCP link to a Wi-Fi printer given as "host[:port]" (port PRINTER_PORT by default); the
 * printer's name is asked with the search probe first.
 */
public class WifiConnect {
    private static final int DEFAULT_TIMEOUT = 5000;

    public interface IWifiConnectionInterface {
        void OnWifiConnectStart();

        void OnWifiConnectOver(boolean isAllow);
    }

    private Context context;
    private volatile Socket socket;
    private volatile boolean isStopConnection = false;
    private String printerName = "";
    private String address;

    public WifiConnect(Context context) {
        setContext(context);
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setStopConnection(boolean stopConnection) {
        isStopConnection = stopConnection;
    }

    public void doConnectDeviceByWifi(final Object device, final IWifiConnectionInterface listener, int connectTimeout) {
        // Zero or a negative value becomes 5000 ms. The same timeout bounds the probe and then the
        // TCP connect, so an attempt can take up to twice as long.
        final int timeout = connectTimeout > 0 ? connectTimeout : DEFAULT_TIMEOUT;
        listener.OnWifiConnectStart();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // A target that is not a String fails without any network traffic.
                boolean ok = device instanceof String && connect((String) device, timeout);
                // A stop request during the attempt turns success into false, but an opened socket
                // is kept.
                listener.OnWifiConnectOver(ok && !isStopConnection);
            }
        }).start();
    }

    private boolean connect(String device, int timeout) {
        try {
            doCloseConnect();
            String[] parts = device.trim().split(":");
            int port = parts.length > 1 ? Integer.parseInt(parts[1]) : WifiSearchHelper.PRINTER_PORT;
            InetAddress host = InetAddress.getByName(parts[0]);
            // Asks for the name over UDP on the same port number; a host that does not answer in
            // time is treated as not a printer, and no TCP connection is made.
            String name = WifiSearchHelper.probe(host, port, timeout);
            // The stop flag is checked again after the probe, since the probe can block for the
            // whole timeout.
            if (name == null || isStopConnection) return false;
            Socket s = new Socket();
            // The socket, name and address are recorded only after this connect succeeds, so a
            // failure leaves the fields as doCloseConnect left them.
            s.connect(new InetSocketAddress(host, port), timeout);
            socket = s;
            printerName = name;
            address = host.getHostAddress() + ":" + port;
            return true;
        } catch (Exception e) {
            System.out.println("WIFI连接失败：" + e.getMessage());
            return false;
        }
    }

    public OutputStream getOutStream() {
        return SocketLinks.orNull(() -> socket.getOutputStream());
    }

    public InputStream getInStream() {
        return SocketLinks.orNull(() -> socket.getInputStream());
    }

    public String getPrinterName() {
        return printerName;
    }

    /** The connected printer's "host:port". */
    public Object getWifiInfo() {
        return address;
    }

    public void doCloseConnect() {
        SocketLinks.closeQuietly(socket);
        socket = null;
        // Resets the name to the empty string; the recorded address is kept.
        printerName = "";
    }

    public void doOpenWifi() {
        setWifiEnabled(true);
    }

    public void doCloseWifi() {
        setWifiEnabled(false);
    }

    private void setWifiEnabled(boolean enabled) {
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifi != null) wifi.setWifiEnabled(enabled);
    }
}
