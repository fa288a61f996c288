// Stand-in for the device's net-manage daemon: takes the SDK's requests on its local socket and runs the FakeDevice's Ethernet card, DHCP client and PPPoE dialler.
package com.ralvivan.stubs.platform;

import com.ralvivan.support.netmanage.localsocketlib.LocalSocketClient;
import com.ralvivan.support.util.LocalSockets;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/**
 * The LAN behind the card is modelled too: a DHCP server handing out {@link #LEASE_IP}, and an
 * access concentrator that takes the account given to {@link #account}. No packet leaves the JVM.
 */
public final class NetDaemon {

    public static final String LEASE_IP = "192.0.2.23";
    public static final String LEASE_MASK = "255.255.255.0";
    public static final String LEASE_GATEWAY = "192.0.2.1";
    public static final String LEASE_DNS1 = "192.0.2.53";
    public static final String LEASE_DNS2 = "198.51.100.53";
    public static final String PPP_LOCAL_IP = "203.0.113.77";
    public static final String PPP_REMOTE_IP = "203.0.113.1";

    /** pppd's exit codes met here. */
    private static final int EXIT_OK = 0, EXIT_CONNECT_FAILED = 8, EXIT_AUTH_TOPEER_FAILED = 19;

    private static NetDaemon daemon;

    private final FakeDevice device;
    private String user;
    private String password;

    private NetDaemon(FakeDevice device) {
        this.device = device;
    }

    /** Starts the daemon of the FakeDevice, once a JVM. */
    public static synchronized NetDaemon start() throws IOException {
        if (daemon == null) {
            final NetDaemon d = new NetDaemon(FakeDevice.get());
            final LocalSockets.Server server = LocalSockets.listen(LocalSocketClient.SOCKET_NAME);
            final Thread acceptor = new Thread(() -> {
                while (true) {
                    final LocalSockets.Connection c;
                    try {
                        c = server.accept();
                    } catch (IOException e) {
                        return;
                    }
                    try (c) {
                        final String line = new BufferedReader(new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8)).readLine();
                        if (line != null) {
                            c.getOutputStream().write((d.handle(new JSONObject(line)) + "\n").getBytes(StandardCharsets.UTF_8));
                        }
                    } catch (Exception e) {
                        // a broken request gets no answer
                    }
                }
            }, "net daemon");
            acceptor.setDaemon(true);
            acceptor.start();
            daemon = d;
        }
        return daemon;
    }

    /** The PPPoE account the access concentrator knows. */
    public synchronized void account(String user, String password) {
        this.user = user;
        this.password = password;
    }

    /** Answers a request {"type":..., "user":..., "password":...} with {"ok":..., "msgCode":...}. */
    synchronized String handle(JSONObject request) throws JSONException {
        final FakeDevice.NetIf eth0 = device.eth0;
        switch (request.getString("type")) {
            case "enableEthernet":
                device.power(eth0, true);
                return answer(true, 0);
            case "disableEthernet":
                hangUp();
                release(device);
                device.power(eth0, false);
                return answer(true, 0);
            case "startDHCP":
                if (!device.present(eth0)) {
                    return answer(false, 1);
                }
                lease(device);
                return answer(true, 0);
            case "stopDHCP":
                release(device);
                return answer(true, 0);
            case "startPPPoE": {
                if (!device.present(eth0)) {
                    return answer(false, EXIT_CONNECT_FAILED);
                }
                final boolean known = user != null && user.equals(request.optString("user"))
                        && password.equals(request.optString("password"));
                if (!known) {
                    return answer(false, EXIT_AUTH_TOPEER_FAILED);
                }
                device.file("/sys/class/net/ppp0").mkdirs();
                device.prop("net.ppp0.local-ip", PPP_LOCAL_IP);
                device.prop("net.ppp0.remote-ip", PPP_REMOTE_IP);
                device.prop("net.ppp0.dns1", LEASE_DNS1);
                device.prop("net.ppp0.dns2", LEASE_DNS2);
                return answer(true, EXIT_OK);
            }
            case "stopPPPoE":
                hangUp();
                return answer(true, 0);
            default:
                return answer(false, 1);
        }
    }

    private static String answer(boolean ok, int msgCode) throws JSONException {
        return new JSONObject().put("ok", ok).put("msgCode", msgCode).toString();
    }

    private void hangUp() {
        device.file("/sys/class/net/ppp0").delete();
        for (String key : new String[]{"local-ip", "remote-ip", "dns1", "dns2"}) {
            device.prop("net.ppp0." + key, "");
        }
    }

    /** What the DHCP client sets once the LAN's server answers. */
    static void lease(FakeDevice device) {
        synchronized (device) {
            device.eth0.ip = LEASE_IP;
            device.eth0.mask = LEASE_MASK;
            device.eth0.gateway = LEASE_GATEWAY;
            device.eth0.up = true;
        }
        device.prop("dhcp.eth0.ipaddress", LEASE_IP);
        device.prop("dhcp.eth0.mask", LEASE_MASK);
        device.prop("dhcp.eth0.gateway", LEASE_GATEWAY);
        device.prop("dhcp.eth0.dns1", LEASE_DNS1);
        device.prop("dhcp.eth0.dns2", LEASE_DNS2);
        device.prop("net.eth0.dns1", LEASE_DNS1);
        device.prop("net.eth0.dns2", LEASE_DNS2);
    }

    private static void release(FakeDevice device) {
        synchronized (device) {
            if (!device.prop("dhcp.eth0.ipaddress").isEmpty()) {
                device.eth0.ip = device.eth0.mask = device.eth0.gateway = "";
            }
        }
        for (String key : new String[]{"ipaddress", "mask", "gateway", "dns1", "dns2"}) {
            device.prop("dhcp.eth0." + key, "");
        }
    }
}
