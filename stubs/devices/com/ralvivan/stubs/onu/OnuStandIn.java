// Stand-in for the Broadcom-based ONU (the B family) on the tester's Ethernet port: its telnet-like CLI on loopback, keeping the ONU's state.
package com.ralvivan.stubs.onu;

import com.ralvivan.stubs.platform.FakeDevice;

import org.robolectric.shadows.ShadowBuild;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

/**
 * The ONU answers each command line with its echo, its output in "label: value" lines and the
 * prompt ("ONU> ", "# " in its shell). Its configuration lives in a running copy and a flash copy:
 * firmware built from 170423 on saves every change at once, older firmware only on "save"; a
 * restart (reset, reboot, power on, upgrade) loads the flash copy. The OLT it hangs on
 * authenticates its LOID, and only an authenticated ONU has its WANs connected and registers at
 * the ITMS.
 */
public class OnuStandIn implements Closeable {
    private static final String MDM = "InternetGatewayDevice.";
    private static final String USER_INFO = MDM + "X_CT-COM_UserInfo.";
    private static final String ACS = MDM + "ManagementServer.";
    private static final String[] SERVICES = {"INTERNET", "TR069", "VOIP", "Other"};
    private static final int MAX_WANS = 8;

    private final ServerSocket server;
    private final List<Socket> sessions = new ArrayList<>();
    private TreeMap<String, String> running = new TreeMap<>();
    private TreeMap<String, String> flash = new TreeMap<>();

    // the hardware, the firmware and the line: no configuration
    public volatile String buildTimestamp = "170501_1200";
    public volatile String hardwareVersion = "V2.0";
    public volatile boolean fiber = true;
    public volatile boolean fusePon;
    /** The OLT's record of this ONU; a null LOID: the OLT takes any LOID. */
    public volatile String oltLoid;
    public volatile String oltPassword;
    public volatile int powerCycles;

    private String activeImage = "GPON";
    private String rdpaWanType = "GPON";
    private String ponType = "GPON";
    private boolean powered = true;
    private boolean resetBoot;
    private String registerLoid;
    private boolean omciCapture;
    private final StringBuilder omci = new StringBuilder();
    private long rxBytes, txBytes, rxPackets, txPackets;

    public OnuStandIn() throws IOException {
        String[][] mdm = {{"DeviceInfo.Manufacturer", "RV"}, {"DeviceInfo.ManufacturerOUI", "001A06"},
                {"DeviceInfo.ModelName", "RV-ONU"}, {"DeviceInfo.ProductClass", "HGU"},
                {"DeviceInfo.SerialNumber", "53454001A06123456"}, {"DeviceInfo.HardwareVersion", "HV1"},
                {"DeviceInfo.SoftwareVersion", "SV1"}, {"ManagementServer.URL", ""},
                {"ManagementServer.Username", ""}, {"ManagementServer.Password", ""},
                {"ManagementServer.ConnectionRequestUsername", ""},
                {"ManagementServer.ConnectionRequestPassword", ""}};
        for (String[] kv : mdm) {
            running.put(MDM + kv[0], kv[1]);
        }
        running.put("loid", "");
        running.put("loid.password", "");
        running.put("gpon.sn", "RVON00000001");
        running.put("gpon.password", "");
        running.put("mac", "00:1a:06:12:34:56");
        running.put("testmode", "0");
        running.put("mapping", "-");
        flash.putAll(running);
        server = new ServerSocket(0, 8, InetAddress.getLoopbackAddress());
        Thread t = new Thread(this::accept, "onu-stand-in");
        t.setDaemon(true);
        t.start();
    }

    public int port() {
        return server.getLocalPort();
    }

    /** Puts the EPON or GPON image on the ONU, active and running. */
    public synchronized void install(String pon) {
        activeImage = rdpaWanType = ponType = pon;
    }

    /** A value of the running configuration, e.g. "loid" or a TR-098 path. */
    public synchronized String get(String key) {
        return running.get(key);
    }

    /** An ONU on the ONU port of an ST317 tester (the FakeDevice): its supply pin off drops the sessions, on boots from flash. */
    public static OnuStandIn onTester() throws IOException {
        FakeDevice.get().platform(FakeDevice.Platform.MSM8625);
        ShadowBuild.setModel("ST317");
        OnuStandIn onu = new OnuStandIn();
        FakeDevice.get().watch("/proc/usb_dc_en", value -> {
            synchronized (onu) {
                if ("on".equals(value) && !onu.powered) {
                    onu.powerCycles++;
                    onu.boot(false);
                } else if (!"on".equals(value)) {
                    onu.powered = false;
                    onu.dropSessions();
                }
            }
        });
        return onu;
    }

    @Override
    public void close() throws IOException {
        server.close();
        synchronized (this) {
            dropSessions();
        }
    }

    private void accept() {
        while (!server.isClosed()) {
            try {
                Socket s = server.accept();
                synchronized (this) {
                    if (!powered) {
                        s.close();
                        continue;
                    }
                    sessions.add(s);
                }
                Thread t = new Thread(() -> serve(s), "onu-session");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket s) {
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
            OutputStream out = s.getOutputStream();
            boolean[] shell = {false};
            out.write("RV ONU CLI\r\nONU> ".getBytes(StandardCharsets.UTF_8));
            String line;
            while ((line = in.readLine()) != null) {
                String output;
                boolean restart;
                synchronized (this) {
                    rxPackets++;
                    rxBytes += line.length() + 2;
                    if (!shell[0] && line.trim().equals("sh")) {
                        shell[0] = true;
                        output = "";
                    } else {
                        output = shell[0] ? shell(line.trim(), shell) : command(line.trim());
                    }
                    restart = output.endsWith("\u0000");
                    output = output.replace("\u0000", "");
                    String reply = line + "\r\n" + (output.isEmpty() ? "" : output + "\r\n") + (shell[0] ? "# " : "ONU> ");
                    txPackets++;
                    txBytes += reply.length();
                    out.write(reply.getBytes(StandardCharsets.UTF_8));
                    out.flush();
                    if (restart) {
                        boot(true);
                    }
                }
            }
        } catch (IOException ignore) {
            // the session is gone
        } finally {
            try {
                s.close();
            } catch (IOException ignore) {
            }
        }
    }

    private void dropSessions() {
        for (Socket s : sessions) {
            try {
                s.close();
            } catch (IOException ignore) {
            }
        }
        sessions.clear();
    }

    /** Restarts from flash in the image that is active. */
    private void boot(boolean byReset) {
        dropSessions();
        running = new TreeMap<>(flash);
        ponType = activeImage;
        resetBoot = byReset;
        registerLoid = null;
        powered = true;
    }

    /** Keeps a change: at once on newer firmware, else at the next "save". */
    private String changed() {
        if (buildTimestamp.compareTo("170423_0000") >= 0) {
            flash = new TreeMap<>(running);
        }
        return "";
    }

    private static String error(String what) {
        return "Error: " + what;
    }

    /** One CLI command; the output, ending in NUL when the ONU restarts after answering. */
    protected String command(String line) {
        String[] a = line.split("\\s+");
        String args = line.contains(" ") ? line.substring(line.indexOf(' ') + 1).trim() : "";
        switch (a[0]) {
            case "swversion":
                return "Customer Version: RV-11" + ponType.charAt(0) + "-3.1\r\nBuild Timestamp: " + buildTimestamp
                        + "\r\nHardware Version: " + hardwareVersion;
            case "loid":
                return loid(a);
            case "register":
                Map<String, String> reg = options(a);
                if (reg.get("loid") == null) {
                    return error("usage: register --loid L [--password P]");
                }
                registerLoid = reg.get("loid");
                return "";
            case "gpon":
            case "epon":
                return pon(a);
            case "addr":
                if (a.length == 1) {
                    return "Base MAC: " + running.get("mac");
                }
                if (!a[1].matches("([0-9a-f]{2}:){5}[0-9a-f]{2}")) {
                    return error("bad MAC " + a[1]);
                }
                running.put("mac", a[1]);
                return changed();
            case "mdm":
                return mdm(a, args);
            case "testmode":
                if (a.length == 1) {
                    return "Test Mode: " + running.get("testmode");
                }
                if (!a[1].matches("[01]")) {
                    return error("testmode 0|1");
                }
                running.put("testmode", a[1]);
                return changed();
            case "laser":
                return "Temperature: 45.20\r\nVoltage: 3.29\r\nBias: 11.80\r\nTx Power: 2.31\r\nRx Power: "
                        + (fiber ? "-19.47" : "NA");
            case "pon":
                if (args.equals("rate")) {
                    return "Rate: " + (ponType.equals("EPON") ? 1000 : 2488);
                }
                if (args.equals("stat --clear")) {
                    rxBytes = txBytes = rxPackets = txPackets = 0;
                    return "";
                }
                return "Rx Bytes: " + rxBytes + "\r\nTx Bytes: " + txBytes + "\r\nRx Packets: " + rxPackets
                        + "\r\nTx Packets: " + txPackets + "\r\nRx Errors: 0\r\nTx Errors: 0";
            case "fusepon":
                return "Fuse PON: " + (fusePon ? 1 : 0);
            case "bootinfo":
                return "Reset Boot: " + (resetBoot ? 1 : 0);
            case "active":
                if (args.equals("show")) {
                    return "Active Image: " + activeImage + "\r\nRunning Image: " + ponType;
                }
                return image(args, true);
            case "pspctl":
                return a.length == 4 && a[2].equals("RdpaWanType") ? image(a[3], false) : error("pspctl set RdpaWanType EPON|GPON");
            case "upgrade":
                Map<String, String> up = options(a);
                if (up.get("pon") == null || up.get("file") == null || up.get("server") == null) {
                    return error("usage: upgrade --pon P --file F --server S");
                }
                flash.put(MDM + "DeviceInfo.SoftwareVersion", up.get("file"));
                activeImage = up.get("pon").toUpperCase(Locale.ENGLISH);
                return "\u0000";
            case "reset":
                // the first hardware hangs on a soft reset: only its power brings it back
                return hardwareVersion.contains("V1.0") ? "" : "\u0000";
            case "reboot":
                return "\u0000";
            case "save":
                flash = new TreeMap<>(running);
                return "";
            case "areacode":
                if (a.length == 1) {
                    return running.containsKey("area.operator") ? "Operator: " + running.get("area.operator")
                            + "\r\nArea Code: " + running.get("area.code") : error("no area code set");
                }
                if (a.length != 3) {
                    return error("usage: areacode OPERATOR AREA");
                }
                running.put("area.operator", a[1]);
                running.put("area.code", a[2]);
                return changed();
            case "ctwan":
                return ctwan(a);
            case "wan":
                return wanShow();
            case "echo":
                return args;
            case "omci":
                if (args.equals("capture show")) {
                    return omci.toString().trim();
                }
                omciCapture = args.equals("capture on");
                return "";
            default:
                return error("unknown command " + a[0]);
        }
    }

    private String shell(String line, boolean[] shell) {
        if (line.equals("exit")) {
            shell[0] = false;
            return "";
        }
        if (line.equals("bs /b/e port")) {
            StringBuilder sb = new StringBuilder("index : wan0\r\nmapping : " + running.get("mapping"));
            for (int i = 0; i < 4; i++) {
                sb.append("\r\nindex : lan").append(i);
            }
            return sb.toString();
        }
        if (line.matches("bs /b/c port/index=wan0 mapping=lan[0-3]")) {
            running.put("mapping", line.substring(line.indexOf("mapping=") + 8));
            return changed();
        }
        return "sh: " + line.split(" ")[0] + ": not found";
    }

    private String loid(String[] a) {
        if (a.length > 1 && a[1].equals("show")) {
            String pwd = running.get("loid.password");
            return "LOID: " + running.get("loid") + "\r\nPassword: " + (pwd.isEmpty() ? "\"\"" : pwd);
        }
        if (a.length > 1 && a[1].equals("auth")) {
            return "Auth Status: " + authCode();
        }
        Map<String, String> o = options(a);
        if (o.get("loid") == null) {
            return error("usage: loid --loid L [--password P]");
        }
        running.put("loid", o.get("loid"));
        running.put("loid.password", o.containsKey("password") ? o.get("password") : "");
        return changed();
    }

    /** The OLT's answer to the LOID: 0 success, 1 fail (no light), 3 not known, 4 wrong password. */
    private int authCode() {
        int code;
        String loid = running.get("loid");
        if (!fiber || !rdpaWanType.equals(ponType)) {
            code = 1;
        } else if (loid.isEmpty() || oltLoid != null && !oltLoid.equals(loid)) {
            code = 3;
        } else if (oltPassword != null && !oltPassword.equals(running.get("loid.password"))) {
            code = 4;
        } else {
            code = 0;
        }
        if (omciCapture) {
            omci.append("LOID auth ").append(loid).append(" -> ").append(code).append("\r\n");
        }
        return code;
    }

    private boolean linkUp() {
        return authCode() == 0;
    }

    private String pon(String[] a) {
        String pon = a[0].toUpperCase(Locale.ENGLISH);
        String what = a.length > 1 ? a[1] : "";
        if (what.equals("sn") || what.equals("password")) {
            String key = "gpon." + what;
            if (a.length == 2) {
                return (what.equals("sn") ? "SN: " : "Password: ") + running.get(key);
            }
            running.put(key, a[2]);
            return changed();
        }
        // the other PON's figures read as down; its authentication is not there at all
        boolean up = pon.equals(ponType) && linkUp();
        switch (what) {
            case "loidauth":
                return pon.equals(ponType) ? "Auth Status: " + authCode() : error("not in " + pon + " mode");
            case "status":
                return pon.equals("EPON") ? "Register Status: " + (up ? "registered" : "unregistered") + "\r\nLLID: " + (up ? "0" : "-")
                        : "ONU ID: " + (up ? "1" : "-") + "\r\nONU State: " + (up ? "O5" : "O2") + "\r\nAuth State: " + (up ? "success" : "fail");
            case "tcont":
                int n = up ? wanIndexes().size() : 0;
                StringBuilder ids = new StringBuilder();
                for (int i = 0; i < n; i++) {
                    ids.append(i == 0 ? "" : ",").append(1024 + i);
                }
                return "T-CONT Count: " + n + "\r\nAlloc ID: " + ids;
            default:
                return error("unknown " + a[0] + " command " + what);
        }
    }

    private String image(String pon, boolean partition) {
        pon = pon.toUpperCase(Locale.ENGLISH);
        if (!pon.equals("EPON") && !pon.equals("GPON")) {
            return error("no " + pon + " image");
        }
        if (partition) {
            activeImage = pon;
        } else {
            rdpaWanType = pon;
        }
        return "";
    }

    private String mdm(String[] a, String args) {
        if (a.length < 3) {
            return error("usage: mdm getpv|setpv PATH [VALUE]");
        }
        String path = a[2];
        if (a[1].equals("getpv")) {
            String value = dynamic(path);
            if (value == null) {
                value = running.get(path);
            }
            return value == null || !path.startsWith(MDM) ? error("no such parameter " + path) : value;
        }
        if (!a[1].equals("setpv") || !running.containsKey(path) || !path.startsWith(MDM)) {
            return error("cannot set " + path);
        }
        String rest = args.substring(args.indexOf(path) + path.length()).trim();
        running.put(path, rest);
        return changed();
    }

    /** Parameters the ONU works out rather than stores. */
    private String dynamic(String path) {
        boolean acs = linkUp() && !running.get(ACS + "URL").isEmpty();
        boolean registered = acs && running.get("loid").equals(registerLoid);
        switch (path) {
            case MDM + "WANDevice.1.WANCommonInterfaceConfig.WANAccessType":
                return ponType;
            case ACS + "X_CT-COM_InformState":
                return acs ? "2" : "0";
            case ACS + "X_CT-COM_ConnReqState":
                return acs && !running.get(ACS + "ConnectionRequestUsername").isEmpty() ? "1" : "0";
            case USER_INFO + "Status":
                return registerLoid == null || !linkUp() ? "99" : !running.get("loid").equals(registerLoid) ? "1"
                        : acs ? "0" : "3";
            case USER_INFO + "Result":
                return registered ? "1" : "99";
            default:
                return null;
        }
    }

    /** "--name value" pairs after the command word. */
    private static Map<String, String> options(String[] a) {
        Map<String, String> o = new HashMap<>();
        for (int i = 1; i + 1 < a.length; i += 2) {
            if (a[i].startsWith("--")) {
                o.put(a[i].substring(2), a[i + 1]);
            }
        }
        return o;
    }

    private List<Integer> wanIndexes() {
        List<Integer> list = new ArrayList<>();
        for (int i = 1; i <= MAX_WANS; i++) {
            if (running.containsKey("wan." + i + ".servicemode")) {
                list.add(i);
            }
        }
        return list;
    }

    private Integer wanOf(String service) {
        for (int i : wanIndexes()) {
            if (running.get("wan." + i + ".servicemode").equals(service)) {
                return i;
            }
        }
        return null;
    }

    private String ctwan(String[] a) {
        if (a.length > 1 && a[1].equals("showstatus")) {
            StringBuilder sb = new StringBuilder("Total WAN: " + wanIndexes().size() + "\r\n");
            String status = linkUp() ? "Connected" : "Disconnected";
            for (int i : wanIndexes()) {
                String w = "wan." + i + ".";
                sb.append("index: ").append(i).append("\r\nname: ").append(ifName(i));
                for (String label : new String[]{"servicemode", "mode", "waniptype", "vid", "ctmulticastvlan", "username",
                        "password", "ipaddr", "netmask", "gateway", "primarydns", "secondarydns"}) {
                    if (running.containsKey(w + label)) {
                        sb.append("\r\n").append(label).append(": ").append(running.get(w + label));
                    }
                }
                sb.append("\r\nstatus: ").append(status).append("\r\n");
            }
            return sb.toString().trim();
        }
        Map<String, String> o = new HashMap<>();
        for (int i = 2; i + 1 < a.length; i += 2) {
            o.put(a[i], a[i + 1]);
        }
        String service = o.get("servicemode");
        if (service == null || !Arrays.asList(SERVICES).contains(service)) {
            return error("usage: ctwan add|del servicemode INTERNET|TR069|VOIP|Other ...");
        }
        Integer index = wanOf(service);
        if (a[1].equals("del")) {
            if (index == null) {
                return error("no such WAN exists");
            }
            running.keySet().removeIf(k -> k.startsWith("wan." + index + "."));
            return changed();
        }
        if (!a[1].equals("add") || !o.containsKey("mode") || !o.containsKey("vid")) {
            return error("usage: ctwan add servicemode S mode route|bridge [waniptype T] vid V ...");
        }
        if (index != null) {
            return error("service mode already exists");
        }
        List<Integer> used = wanIndexes();
        if (used.size() == MAX_WANS) {
            return error("maximum of " + MAX_WANS + " WANs reached");
        }
        int i = 1;
        while (used.contains(i)) {
            i++;
        }
        for (Map.Entry<String, String> e : o.entrySet()) {
            running.put("wan." + i + "." + e.getKey(), e.getValue());
        }
        changed();
        return "index: " + i;
    }

    private String ifName(int i) {
        return "pppoe".equals(running.get("wan." + i + ".waniptype")) ? "ppp0." + i
                : (ponType.equals("EPON") ? "epon0." : "veip0.") + i;
    }

    private String wanShow() {
        StringBuilder sb = new StringBuilder("Name Interface Status");
        String status = linkUp() ? "Connected" : "Disconnected";
        for (int i : wanIndexes()) {
            String w = "wan." + i + ".";
            sb.append("\r\n").append(i).append('_').append(running.get(w + "servicemode").toLowerCase(Locale.ENGLISH))
                    .append("bridge".equals(running.get(w + "mode")) ? "_b" : "_r").append("_vid_")
                    .append(running.get(w + "vid")).append(' ').append(ifName(i)).append(' ').append(status);
        }
        return sb.toString();
    }
}
