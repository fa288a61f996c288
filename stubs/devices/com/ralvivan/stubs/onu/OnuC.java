// Stand-in for a C-family ONU: its CLI on a loopback TCP port (a configuration database of nodes, the WAN table, registration, optics), keeping the ONU's state.
package com.ralvivan.stubs.onu;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * The ONU's side of the session: it echoes each line, answers in CRLF lines and ends with the
 * prompt "ONU> ". Commands:
 * <pre>
 * cfg get NODE ATTR | cfg show NODE | cfg set NODE ATTR VALUE | cfg commit NODE | cfg save
 * wan show | wan add k=v... | wan set INDEX k=v... | wan del INDEX | wan lanmode [INDEX]
 * acs register | partition GPON|EPON | reset | reboot | clear | heartbeat | upgrade tftp IP
 * ddmi 1 | ddmi 2 | ponstat (firmware built before 30 Jun 2017; later builds show the node XPON_Stats)
 * </pre>
 * Values set are read back at once; "cfg save" keeps them over a reboot (DeviceInfo, the factory
 * identity, is kept always); "cfg commit" applies a node to its service (voice registers only
 * once committed); a reset starts the partition activated last.
 */
public class OnuC implements Closeable {

    private static final String PROMPT = "ONU> ";
    private static final int MAX_WANS = 8;

    /** The LOID the OLT knows for this ONU; registration checks the ONU's LOID against it. */
    public volatile String oltLoid = "loid0001";
    /** Whether a fibre is plugged, and what the optical module measures. */
    public volatile boolean linkUp = true;
    public volatile String rxPower = "-18.52";
    public volatile String txPower = "2.31";
    public volatile String temperature = "41.5";
    public volatile String voltage = "3.29";
    public volatile String bias = "12.6";
    /** The host the last TFTP upgrade was fetched from. */
    public volatile String upgradeHost;

    private Map<String, Map<String, String>> config = factory();
    private Map<String, Map<String, String>> saved = copy(config);
    private final Set<String> committed = new HashSet<>(config.keySet());
    private String partition = "GPON";
    private String running = "GPON";
    private long rxBytes;
    private long txBytes;
    private long rxPackets;
    private long txPackets;

    private final ServerSocket server;

    public OnuC() throws IOException {
        server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        Thread t = new Thread(this::serve, "OnuC");
        t.setDaemon(true);
        t.start();
    }

    public int port() {
        return server.getLocalPort();
    }

    @Override
    public void close() throws IOException {
        server.close();
    }

    /** A value of the ONU's configuration, for a test to look at. */
    public synchronized String get(String node, String attr) {
        Map<String, String> n = config.get(node);
        return n == null ? null : n.get(attr);
    }

    /** Sets the firmware's extended version, VERSION_OPERATOR_yyyyMMddHHmm, and its operator. */
    public synchronized void firmware(String extendVersion, String operator) {
        config.get("DeviceInfo").put("ExtendVersion", extendVersion);
        config.get("DeviceInfo").put("Operator", operator);
    }

    private void serve() {
        while (!server.isClosed()) {
            try (Socket s = server.accept()) {
                BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
                OutputStream out = s.getOutputStream();
                out.write(("C-family ONU\r\n" + PROMPT).getBytes(StandardCharsets.UTF_8));
                String line;
                while ((line = in.readLine()) != null) {
                    String answer = line + "\r\n" + handle(line.trim()) + PROMPT;
                    byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
                    synchronized (this) {
                        rxBytes += line.length() + 2;
                        rxPackets++;
                        txBytes += bytes.length;
                        txPackets++;
                    }
                    out.write(bytes);
                    out.flush();
                }
            } catch (IOException e) {
                // the tester hung up, or the stand-in is closed
            }
        }
    }

    /** Runs one command line, as the CLI does (a test may change the ONU behind the tester); the answer's lines each end in CRLF. */
    public synchronized String handle(String line) {
        String[] w = line.split(" ", 4);
        switch (w[0]) {
            case "cfg":
                return w.length > 1 ? cfg(w) : error("usage");
            case "wan":
                return w.length > 1 ? wan(line.split(" ")) : error("usage");
            case "acs":
                return register();
            case "partition":
                if (w.length < 2 || !(w[1].equals("GPON") || w[1].equals("EPON")))
                    return error("no such partition");
                partition = w[1];
                return "OK\r\n";
            case "reset":
                restart();
                return "OK\r\n";
            case "reboot":
                Map<String, String> identity = config.get("DeviceInfo");
                config = copy(saved);
                config.put("DeviceInfo", identity);
                restart();
                return "OK\r\n";
            case "clear":
                Map<String, String> keep = config.get("DeviceInfo");
                config = factory();
                config.put("DeviceInfo", keep);
                saved = copy(config);
                committed.addAll(config.keySet());
                return "OK\r\n";
            case "heartbeat":
                return "OK\r\n";
            case "upgrade":
                if (w.length < 3 || !w[2].matches("\\d{1,3}(\\.\\d{1,3}){3}"))
                    return error("bad address");
                // The address is only recorded in upgradeHost. Nothing is fetched over TFTP and no
                // configuration or firmware field changes, whereas an ONU's TFTP upgrade would
                // download an image.
                upgradeHost = w[2];
                return "OK\r\n";
            case "ddmi":
                if ("1".equals(w.length > 1 ? w[1] : "")) {
                    // no light without a fibre
                    return lines("RxPower", linkUp ? rxPower : "-40.00", "TxPower", txPower);
                }
                return lines("Temperature", temperature, "Voltage", voltage, "Bias", bias);
            case "ponstat":
                if (statsNode())
                    return error("unknown command");
                return lines("rx bytes", "" + rxBytes, "tx bytes", "" + txBytes, "rx packets", "" + rxPackets,
                        "tx packets", "" + txPackets, "rx errors", "0", "tx errors", "0");
            default:
                return error("unknown command");
        }
    }

    private String cfg(String[] w) {
        if (w[1].equals("save")) {
            saved = copy(config);
            return "OK\r\n";
        }
        if (w.length < 3)
            return error("usage");
        String name = w[2];
        // the LOID account is asked for under the PON type the ONU runs
        if (name.equals(running + "_LOIDAuth"))
            name = "XPON_LOIDAuth";
        if (w[1].equals("commit")) {
            for (String node : config.keySet()) {
                if (node.startsWith(name))
                    committed.add(node);
            }
            return "OK\r\n";
        }
        Map<String, String> node = node(name);
        if (node == null)
            return error("no such node");
        switch (w[1]) {
            case "get":
                return w.length < 4 || !node.containsKey(w[3]) ? error("no such attribute") : w[3] + ": " + node.get(w[3]) + "\r\n";
            case "show":
                StringBuilder sb = new StringBuilder();
                for (Map.Entry<String, String> e : node.entrySet())
                    sb.append(e.getKey()).append(": ").append(e.getValue()).append("\r\n");
                return sb.toString();
            case "set":
                if (w.length < 4 || !node.containsKey(w[3].split(" ", 2)[0]))
                    return error("no such attribute");
                String[] av = w[3].split(" ", 2);
                node.put(av[0], av.length > 1 ? av[1] : "");
                committed.remove(name);
                return "OK\r\n";
            default:
                return error("usage");
        }
    }

    /** The node, with the values the ONU keeps itself brought up to date. */
    private Map<String, String> node(String name) {
        Map<String, String> pon = config.get("XPON_Common");
        pon.put("PonMode", running);
        pon.put("LinkUp", linkUp ? "1" : "0");
        if (statsNode())
            config.put("XPON_Stats", node("RxBytes", "" + rxBytes, "TxBytes", "" + txBytes, "RxPackets", "" + rxPackets,
                    "TxPackets", "" + txPackets, "RxErrors", "0", "TxErrors", "0"));
        else
            config.remove("XPON_Stats");
        Map<String, String> line = config.get("VoIPBasic_Entry0");
        Map<String, String> voice = config.get("VoIPBasic_Common");
        String server = voice.get("SIPProtocol").equals("H248") ? config.get("VoIPH248_Common").get("MGControler")
                : voice.get("RegistrarServer");
        line.put("Status", !"1".equals(line.get("Enable")) ? "Disabled"
                : !committed.contains("VoIPBasic_Common") || !committed.contains("VoIPBasic_Entry0") ? "Initializing"
                : server.isEmpty() ? "Error" : "Up");
        return config.get(name);
    }

    /** Whether the firmware (VERSION_OPERATOR_yyyyMMddHHmm) keeps the PON counters in XPON_Stats. */
    private boolean statsNode() {
        String[] v = config.get("DeviceInfo").get("ExtendVersion").split("_");
        return v.length < 3 || v[2].compareTo("201706300000") >= 0;
    }

    private String wan(String[] w) {
        switch (w[1]) {
            case "show": {
                StringBuilder sb = new StringBuilder();
                for (String i : wanIndexes()) {
                    Map<String, String> wan = config.get("Wan_Entry" + i);
                    String route = wan.get("netmode").equals("BRIDGE") ? "B" : "R";
                    sb.append(lines("index", i, "name", i + "_" + wan.get("servicemode") + "_" + route + "_VID_" + wan.get("vid")));
                    for (String k : new String[]{"servicemode", "netmode", "vid", "mvid", "username", "password",
                            "ipaddr", "netmask", "gateway", "dns1", "dns2", "lanbind"})
                        sb.append(lines(k, wan.get(k)));
                    sb.append(lines("status", linkUp ? "Connected" : "DisConnected"));
                }
                return sb.toString();
            }
            case "lanmode": {
                if (w.length > 2) {
                    if (!config.containsKey("Wan_Entry" + w[2]))
                        return error("no such wan");
                    // the LAN port serves one WAN at a time
                    for (String i : wanIndexes())
                        config.get("Wan_Entry" + i).put("lanbind", i.equals(w[2]) ? "1" : "0");
                    return "OK\r\n";
                }
                StringBuilder sb = new StringBuilder();
                for (String i : wanIndexes()) {
                    Map<String, String> wan = config.get("Wan_Entry" + i);
                    sb.append(lines("node", i, "servicemode", wan.get("servicemode"), "lanbind", wan.get("lanbind")));
                }
                return sb.toString();
            }
            case "add": {
                Map<String, String> wan = newWan();
                keyValues(wan, w, 2);
                if (wanIndexes().size() >= MAX_WANS)
                    return error("too many wans");
                if (!wan.get("servicemode").matches("INTERNET|VOIP|TR069|OTHER|IPTV")
                        || !wan.get("netmode").matches("STATIC|DHCP|PPPOE|BRIDGE"))
                    return error("bad wan");
                for (String i : wanIndexes()) {
                    if (config.get("Wan_Entry" + i).get("servicemode").equals(wan.get("servicemode")))
                        return error("service exists");
                }
                int index = 1;
                while (config.containsKey("Wan_Entry" + index))
                    index++;
                config.put("Wan_Entry" + index, wan);
                return "OK\r\n";
            }
            case "set":
            case "del": {
                if (w.length < 3 || !config.containsKey("Wan_Entry" + w[2]))
                    return error("no such wan");
                if (w[1].equals("del"))
                    config.remove("Wan_Entry" + w[2]);
                else
                    keyValues(config.get("Wan_Entry" + w[2]), w, 3);
                return "OK\r\n";
            }
            default:
                return error("usage");
        }
    }

    /**
     * Registration: the OLT checks the LOID account, the management channel needs a TR-069 WAN,
     * and the ITMS needs the ACS URL; it then sends the services.
     */
    private String register() {
        Map<String, String> auth = config.get("XPON_LOIDAuth");
        Map<String, String> account = config.get("deviceAccount_Entry");
        Map<String, String> cwmp = config.get("Cwmp_Entry");
        String olt;
        String code;
        if (!linkUp) {
            olt = "timeout";
            code = "1";
        } else if (!oltLoid.equals(auth.get("LOID"))) {
            olt = "fail_auth_loid_not_exist";
            code = "3";
        } else {
            olt = "ok";
            code = "0";
        }
        auth.put("AuthStatus", code);
        account.put("OltStatus", olt);
        boolean tr069 = false;
        for (String i : wanIndexes())
            tr069 |= config.get("Wan_Entry" + i).get("servicemode").equals("TR069");
        boolean channel = olt.equals("ok") && tr069;
        account.put("ChannelStatus", channel ? "ok" : "fail");
        boolean acs = channel && !cwmp.get("URL").isEmpty() && committed.contains("Cwmp_Entry");
        account.put("RegisterStatus", acs ? "ok" : "timeout");
        account.put("Result", acs ? "1" : "99");
        cwmp.put("InformStatus", acs ? "2" : channel ? "3" : "0");
        cwmp.put("ConnReqStatus", acs ? "1" : "0");
        return "OK\r\n";
    }

    /** Starts again: the partition activated last runs, and the registration begins anew. */
    private void restart() {
        running = partition;
        committed.addAll(config.keySet());
        Map<String, String> account = config.get("deviceAccount_Entry");
        account.put("OltStatus", "");
        account.put("ChannelStatus", "fail");
        account.put("RegisterStatus", "noauth_noresult");
        config.get("XPON_LOIDAuth").put("AuthStatus", "1");
    }

    private Set<String> wanIndexes() {
        Set<String> set = new TreeSet<>();
        for (String node : config.keySet()) {
            if (node.startsWith("Wan_Entry"))
                set.add(node.substring("Wan_Entry".length()));
        }
        return set;
    }

    private static void keyValues(Map<String, String> wan, String[] w, int from) {
        for (int i = from; i < w.length; i++) {
            String[] kv = w[i].split("=", 2);
            if (kv.length == 2 && wan.containsKey(kv[0]))
                wan.put(kv[0], kv[1]);
        }
    }

    private static Map<String, String> newWan() {
        return node("servicemode", "", "netmode", "", "vid", "-1", "mvid", "1", "username", "", "password", "",
                "ipaddr", "", "netmask", "", "gateway", "", "dns1", "", "dns2", "", "lanbind", "0",
                "DhcpServer", "0", "DhcpRelay", "0");
    }

    private static String lines(String... kv) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < kv.length; i += 2)
            sb.append(kv[i]).append(": ").append(kv[i + 1]).append("\r\n");
        return sb.toString();
    }

    private static String error(String reason) {
        return "ERROR: " + reason + "\r\n";
    }

    private static Map<String, String> node(String... kv) {
        Map<String, String> map = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2)
            map.put(kv[i], kv[i + 1]);
        return map;
    }

    private static Map<String, Map<String, String>> copy(Map<String, Map<String, String>> from) {
        Map<String, Map<String, String>> to = new LinkedHashMap<>();
        for (Map.Entry<String, Map<String, String>> e : from.entrySet())
            to.put(e.getKey(), new LinkedHashMap<>(e.getValue()));
        return to;
    }

    /** The configuration the ONU leaves the factory with. */
    private static Map<String, Map<String, String>> factory() {
        Map<String, Map<String, String>> c = new LinkedHashMap<>();
        c.put("DeviceInfo", node("ExtendVersion", "V2.0_CMCC_201805021200", "Operator", "CMCC",
                "HardwareVersion", "HV1.1", "SoftwareVersion", "SV2.0.3", "ModelName", "HG-C10",
                "ManufacturerOUI", "534547", "SerialNumber", "53656534547000123", "SfpMode", "box"));
        c.put("XPON_Common", node("PonMode", "GPON", "LinkUp", "1", "MapToLan", "0"));
        c.put("XPON_Stats", node());
        c.put("XPON_LOIDAuth", node("LOID", "", "Password", "", "AuthStatus", "1"));
        c.put("GPON_ONU", node("SerialNumber", "SEMC00000123", "Password", "1234567890", "AuthPassword", "",
                "AuthStatus", "O5", "OnuId", "3", "State", "O5", "GemPort", "1024", "TConts", "2"));
        c.put("EPON_ONU", node("BaseMac", "00:1a:2b:3c:4d:5e", "State", "registered", "LLID", "1"));
        c.put("Cwmp_Entry", node("URL", "", "Username", "", "Password", "", "ConnectionRequestUsername", "",
                "ConnectionRequestPassword", "", "InformStatus", "0", "ConnReqStatus", "0"));
        c.put("deviceAccount_Entry", node("OltStatus", "", "ChannelStatus", "fail",
                "RegisterStatus", "noauth_noresult", "Result", "99"));
        c.put("VoIPBasic_Common", node("SIPProtocol", "SIP", "RegistrarServer", "", "RegistrarServerPort", "5060",
                "ProxyServer", "", "ProxyServerPort", "5060", "OutboundProxy", "", "OutboundProxyPort", "5060",
                "PreproxyServer", ""));
        c.put("VoIPBasic_Entry0", node("SIPAuthName", "", "SIPPassword", "", "SIPDisplayName", "",
                "SIPDisplayNumber", "", "Enable", "0", "Status", "Disabled"));
        c.put("VoIPAdvanced_Common", node("SIPDomain", ""));
        c.put("VoIPH248_Common", node("DeviceID", "", "MGPort", "2944", "MGControler", "", "MGControlerPort", "2944",
                "SBMGControler", "", "SBMGControlerPort", "2944", "EphemeralTermIDUniform", "0",
                "EphemeralTermIDNum", "0"));
        c.put("VoIPH248_Entry0", node("PhysicalTermID", "A0"));
        c.put("Lan_Dhcp", node("Enable", "1"));
        Map<String, String> tr069 = newWan();
        tr069.putAll(node("servicemode", "TR069", "netmode", "DHCP", "vid", "46", "mvid", "1"));
        c.put("Wan_Entry1", tr069);
        Map<String, String> internet = newWan();
        internet.putAll(node("servicemode", "INTERNET", "netmode", "PPPOE", "vid", "41", "mvid", "1",
                "username", "user01", "password", "pass01", "lanbind", "1"));
        c.put("Wan_Entry2", internet);
        return c;
    }
}
