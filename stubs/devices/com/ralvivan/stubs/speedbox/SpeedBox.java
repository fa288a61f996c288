// Stand-in for the Wi-Fi speed-test box: a loopback TCP peer on port 15566 that speaks its frames.
package com.ralvivan.stubs.speedbox;

import com.ralvivan.speedtestsdk.Connections.impl.TcpSocketClient;
import com.ralvivan.speedtestsdk.newProtocols.NewCommandGenerator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * On each connection it reports its property (0xA9) and asks for the time (0xC1), then answers
 * the handset's orders: heartbeat, network set-up (checked against what its uplink offers), remote
 * AP scan and state, its own AP and 5G radio, sleep time, agency update from a file, and a speed
 * test that really downloads and uploads the order's URL. A silent box reads and answers nothing.
 */
public class SpeedBox implements Closeable {
    public static final int PORT = 15566;

    public final String mac = "A0:B1:C2:00:15:66", apSsid = "SpeedBox-1566", apPassword = "box12345";
    public final int region = 86;
    /** What the uplink offers: a DHCP server, one PPPoE account, remote APs by SSID with their passwords. */
    public boolean dhcpServer = true;
    public String pppoeUser = "user01", pppoePassword = "pw01";
    public final Map<String, String> remoteAps = new LinkedHashMap<>();
    public volatile boolean silent;

    public volatile String firmwareVersion = "1.0", clock, networkMode, joinedAp;
    public volatile int sleepTime = -1;
    public volatile boolean apOpen = true, radio5G = true;
    /** Every command byte received, in order. */
    public final List<Integer> received = new CopyOnWriteArrayList<>();

    private final ServerSocket server;
    private final List<Socket> links = new CopyOnWriteArrayList<>();
    private volatile Thread test;
    private volatile boolean stopTest;

    public SpeedBox() throws IOException {
        remoteAps.put("Office", "office-pw");
        server = new ServerSocket();
        server.setReuseAddress(true);
        // Bound to the loopback address, so only the same machine can connect, unlike the box
        // itself, which the handset reaches over the box's own network.
        server.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT));
        Thread accept = new Thread(() -> {
            try {
                while (true) {
                    Socket link = server.accept();
                    links.add(link);
                    new Thread(() -> serve(link), "SpeedBox-link").start();
                }
            } catch (IOException closed) {
                // the box is switched off
            }
        }, "SpeedBox");
        accept.start();
    }

    @Override
    public void close() throws IOException {
        stopTest = true;
        server.close();
        for (Socket link : links) {
            link.close();
        }
    }

    private void serve(Socket link) {
        try (Socket s = link) {
            OutputStream out = s.getOutputStream();
            if (!silent) {
                JSONObject property = new JSONObject().put("mac", mac).put("softVersion", "2.3")
                        .put("region", String.valueOf(region)).put("firmwareMarker", "M2P")
                        .put("firmwareVersion", firmwareVersion).put("apSsid", apSsid)
                        .put("apPassword", apPassword).put("apSecurity", "WPA");
                send(out, 0xA9, region, 0, property.toString());
                send(out, 0xC1, 0, 0, "");
            }
            DataInputStream in = new DataInputStream(s.getInputStream());
            while (true) {
                byte[] frame = TcpSocketClient.readFrame(in);
                int cmd = frame[7] & 0xFF;
                received.add(cmd);
                if (cmd == 0xAF) {
                    return;
                }
                if (!silent) {
                    answer(out, cmd, frame);
                }
            }
        } catch (IOException | JSONException e) {
            // link closed
        }
    }

    private void answer(OutputStream out, int cmd, byte[] frame) throws IOException, JSONException {
        String text = new String(frame, 9, frame.length - 11, StandardCharsets.UTF_8).trim();
        JSONObject param = text.startsWith("{") ? new JSONObject(text).optJSONObject("param") : null;
        switch (cmd) {
            case 0xA5: // heartbeat
                send(out, cmd, 1, 0, "");
                break;
            case 0xC1:
                clock = param.getString("time");
                break;
            case 0xA6:
                send(out, cmd, setNetwork(param), 0, "");
                break;
            case 0xB1:
                JSONArray aps = new JSONArray();
                for (String ssid : remoteAps.keySet()) {
                    aps.put(ssid);
                }
                send(out, cmd, 0, 0, aps.toString());
                break;
            case 0xB3:
                send(out, cmd, joinedAp != null ? 1 : 0, 0, "");
                break;
            case 0xB5:
                apOpen = frame[9] == 0x10;
                send(out, cmd, 1, 0, "");
                break;
            case 0xB6:
                radio5G = false;
                send(out, cmd, 1, 0, "");
                break;
            case 0x2B:
                int time = param.getInt("time");
                if (time >= 0) {
                    sleepTime = time;
                }
                send(out, cmd, time >= 0 ? 1 : 0, 0, "");
                break;
            case 0x2E:
                send(out, cmd, update(param.getString("meid")), 0, "");
                break;
            case 0x0C:
                if (param == null || !param.has("url")) {
                    send(out, 0x3E, 0x0C, 5, ""); // the order's parameters cannot be read
                } else {
                    startTest(out, param.getString("url"));
                }
                break;
            case 0xA8:
                Thread running = test;
                stopTest = true;
                if (running == null) {
                    send(out, 0xA8, 0, 0, "{}");
                }
                break;
            default:
                break;
        }
    }

    /** 1 done, 17 account or password refused, 18 no network, 19 bad parameters, 0 unknown mode. */
    private int setNetwork(JSONObject p) {
        String mode = p.optString("networkMode");
        int result;
        if ("0xC2".equals(mode)) {
            result = dhcpServer ? 1 : 18;
        } else if ("0xC3".equals(mode)) {
            result = pppoeUser.equals(p.optString("pppoeName")) && pppoePassword.equals(p.optString("pppoePassword")) ? 1 : 17;
        } else if ("0xC1".equals(mode)) {
            long ip = ipv4(p.optString("staticIp")), mask = ipv4(p.optString("staticMask")),
                    gateway = ipv4(p.optString("staticGateway"));
            boolean contiguous = mask > 0 && ((~mask & 0xFFFFFFFFL) & ((~mask & 0xFFFFFFFFL) + 1)) == 0;
            result = ip >= 0 && gateway >= 0 && ipv4(p.optString("staticDns")) >= 0 && contiguous
                    && (ip & mask) == (gateway & mask) && ip != gateway ? 1 : 19;
        } else if ("0xC4".equals(mode)) {
            String password = remoteAps.get(p.optString("apEssid"));
            result = password == null ? 18 : password.equals(p.optString("apPassword")) ? 1 : 17;
            joinedAp = result == 1 ? p.optString("apEssid") : null;
        } else {
            result = 0;
        }
        if (result == 1) {
            networkMode = mode;
        }
        return result;
    }

    private static long ipv4(String s) {
        String[] parts = s.split("\\.");
        long value = 0;
        try {
            for (String part : parts) {
                int b = Integer.parseInt(part);
                if (b < 0 || b > 255) {
                    return -1;
                }
                value = value << 8 | b;
            }
        } catch (NumberFormatException e) {
            return -1;
        }
        return parts.length == 4 ? value : -1;
    }

    /** 0 same version, 1 updated, 2 no path, 4 the file cannot be read. */
    private int update(String path) {
        if (path.isEmpty()) {
            return 2;
        }
        try {
            String version = new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8).trim();
            if (version.equals(firmwareVersion)) {
                return 0;
            }
            firmwareVersion = version;
            return 1;
        } catch (IOException e) {
            return 4;
        }
    }

    /** Downloads the URL, reporting progress, then uploads as many bytes; 2 without uplink, 3 for a bad URL. */
    private void startTest(OutputStream out, String url) throws IOException {
        if (networkMode == null) {
            send(out, 0x0C, 2, 0, "{}");
            return;
        }
        stopTest = false;
        test = new Thread(() -> {
            JSONObject result = new JSONObject();
            try {
                long start = System.nanoTime();
                HttpURLConnection get = (HttpURLConnection) new URL(url).openConnection();
                int length = get.getContentLength();
                result.put("delay", get.getResponseCode() == 200 ? (System.nanoTime() - start) / 1000000 : -1);
                ByteArrayOutputStream data = new ByteArrayOutputStream();
                byte[] buf = new byte[8192];
                int lastProgress = -1;
                try (InputStream in = get.getInputStream()) {
                    for (int n; !stopTest && (n = in.read(buf)) > 0; ) {
                        data.write(buf, 0, n);
                        int progress = length > 0 ? data.size() * 90 / length : 0;
                        result.put("down", mbps(data.size(), start)).put("progress", progress);
                        if (progress / 10 != lastProgress / 10) {
                            lastProgress = progress;
                            send(out, 0x0C, 0, 0, result.toString());
                        }
                    }
                }
                if (stopTest) {
                    send(out, 0xA8, 0, 0, result.toString());
                    return;
                }
                long upStart = System.nanoTime();
                HttpURLConnection post = (HttpURLConnection) new URL(url).openConnection();
                post.setDoOutput(true);
                post.getOutputStream().write(data.toByteArray());
                post.getResponseCode();
                send(out, 0x0C, 1, 0, result.put("up", mbps(data.size(), upStart)).put("progress", 100).toString());
            } catch (IOException | JSONException e) {
                try {
                    send(out, 0x0C, 3, 0, "{}");
                } catch (IOException closed) {
                    // link gone
                }
            } finally {
                test = null;
            }
        }, "SpeedBox-test");
        test.start();
    }

    private static double mbps(int bytes, long startNanos) {
        return bytes * 8.0 * 1000 / Math.max(1, System.nanoTime() - startNanos);
    }

    private static void send(OutputStream out, int cmd, int key, int p2, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        byte[] data = new byte[2 + bytes.length];
        data[0] = (byte) key;
        data[1] = (byte) p2;
        System.arraycopy(bytes, 0, data, 2, bytes.length);
        synchronized (out) {
            out.write(NewCommandGenerator.frame(cmd, data));
            out.flush();
        }
    }
}
