// Stand-in for the device's root shell (su, busybox, getprop/setprop, ndc, init's start): runs each command on the FakeDevice.
package com.ralvivan.stubs.platform;

import com.ralvivan.support.util.LocalSockets;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Serves the su of the FakeDevice: a command a line, its output back, until "exit". */
final class RootShell {

    static final String SOCKET = "rootshell";
    private static final Pattern ECHO = Pattern.compile("^echo\\s+(.*?)\\s*>\\s*(\\S+)$");
    private static final Pattern TOKEN = Pattern.compile("\"([^\"]*)\"|(\\S+)");

    private final FakeDevice device;

    private RootShell(FakeDevice device) {
        this.device = device;
    }

    static void start(FakeDevice device) throws IOException {
        final LocalSockets.Server server = LocalSockets.listen(SOCKET);
        final RootShell shell = new RootShell(device);
        final Thread acceptor = new Thread(() -> {
            while (true) {
                try {
                    final LocalSockets.Connection session = server.accept();
                    final Thread t = new Thread(() -> shell.serve(session), "root shell session");
                    t.setDaemon(true);
                    t.start();
                } catch (IOException e) {
                    return;
                }
            }
        }, "root shell");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    private void serve(LocalSockets.Connection session) {
        try (LocalSockets.Connection s = session) {
            final BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
            final OutputStream out = s.getOutputStream();
            for (String line; (line = in.readLine()) != null && !"exit".equals(line.trim()); ) {
                for (String printed : run(line.trim())) {
                    out.write((printed + "\n").getBytes(StandardCharsets.UTF_8));
                }
            }
        } catch (IOException ignored) {
            // su went away
        }
    }

    List<String> run(String line) {
        if (line.isEmpty()) {
            return Collections.emptyList();
        }
        device.record(line);
        if (line.startsWith("busybox ")) {
            line = line.substring("busybox ".length());
        }
        final Matcher echo = ECHO.matcher(line);
        if (echo.matches()) {
            // The text after echo goes to the device as typed, quotes included, unlike a real
            // shell, which strips quotes before writing.
            device.write(echo.group(2), echo.group(1));
            return Collections.emptyList();
        }
        final List<String> a = new ArrayList<>();
        final Matcher token = TOKEN.matcher(line);
        while (token.find()) {
            a.add(token.group(1) != null ? token.group(1) : token.group(2));
        }
        switch (a.get(0)) {
            case "cat": {
                final String content = device.read(a.get(1));
                // Only the first named file is read, unlike cat, which concatenates every file it
                // is given.
                return content == null ? out("cat: " + a.get(1) + ": No such file or directory")
                        : Arrays.asList(content.split("\n"));
            }
            case "mkdir":
                // Missing parents are always created, as with mkdir -p, and only the last argument
                // is used, where plain mkdir fails on a missing parent and makes each named
                // folder.
                device.file(a.get(a.size() - 1)).mkdirs();
                return out();
            case "touch":
                // An existing file is left untouched, where touch also updates its times.
                if (device.read(a.get(1)) == null) {
                    device.write(a.get(1), "");
                }
                return out();
            // chown and chmod change nothing here and always succeed silently, unlike the real
            // commands.
            case "chown":
            case "chmod":
                return out();
            case "getprop":
                // getprop without a name throws here, where Android's getprop lists every
                // property.
                return out(device.prop(a.get(1)));
            case "setprop":
                device.prop(a.get(1), a.size() > 2 ? a.get(2) : "");
                return out();
            case "start":
                return start(a.get(1));
            case "ndc":
                return ndc(a);
            case "ifconfig":
                return ifconfig(a);
            case "route":
                return route(a);
            default:
                return out("sh: " + a.get(0) + ": not found");
        }
    }

    private static List<String> out(String... lines) {
        return new ArrayList<>(Arrays.asList(lines));
    }

    /** The LAN services of the older platform: openlan powers the card, which takes a DHCP lease. */
    private List<String> start(String service) {
        switch (service) {
            case "openlan":
                device.power(device.eth0, true);
                NetDaemon.lease(device);
                return out();
            case "closelan":
                device.power(device.eth0, false);
                return out();
            default:
                return out("start: no service " + service);
        }
    }

    /** netd's resolver: the DNS servers of an interface. */
    private List<String> ndc(List<String> a) {
        if (a.size() >= 6 && "resolver".equals(a.get(1)) && "setifdns".equals(a.get(2))) {
            device.prop("resolver." + a.get(3) + ".dns1", a.get(5));
            device.prop("resolver." + a.get(3) + ".dns2", a.size() > 6 ? a.get(6) : "");
        } else if (a.size() < 3 || !"resolver".equals(a.get(1))) {
            return out("500 0 Command not recognized");
        }
        return out("200 0 Resolver command succeeded");
    }

    private List<String> ifconfig(List<String> a) {
        final FakeDevice.NetIf eth0 = device.eth0;
        // With no arguments this reports an error, where ifconfig lists the active interfaces;
        // eth0 is the only interface this stub knows.
        if (a.size() < 2 || !"eth0".equals(a.get(1))) {
            return out("ifconfig: " + (a.size() < 2 ? "" : a.get(1)) + ": error fetching interface information: Device not found");
        }
        synchronized (device) {
            if (!device.present(eth0)) {
                return out("ifconfig: eth0: error fetching interface information: Device not found");
            }
            if (a.size() == 2) {
                final List<String> lines = out("eth0      Link encap:Ethernet  HWaddr " + eth0.mac);
                if (!eth0.ip.isEmpty()) {
                    lines.add("          inet addr:" + eth0.ip + "  Mask:" + eth0.mask);
                }
                lines.add("          " + (eth0.up ? "UP " : "") + "BROADCAST MULTICAST  MTU:1500  Metric:1");
                return lines;
            }
            if ("up".equals(a.get(2)) || "down".equals(a.get(2))) {
                eth0.up = "up".equals(a.get(2));
                return out();
            }
            final String mask = a.size() > 4 && "netmask".equals(a.get(3)) ? a.get(4) : "255.255.255.0";
            if (address(a.get(2)) == null || address(mask) == null) {
                return out("ifconfig: bad address '" + (address(a.get(2)) == null ? a.get(2) : mask) + "'");
            }
            eth0.ip = a.get(2);
            eth0.mask = mask;
            eth0.gateway = "";
            eth0.up = true;
            return out();
        }
    }

    private List<String> route(List<String> a) {
        final FakeDevice.NetIf eth0 = device.eth0;
        synchronized (device) {
            if (a.size() == 1) {
                final List<String> lines = out("Kernel IP routing table",
                        "Destination     Gateway         Genmask         Flags Metric Ref    Use Iface");
                if (device.present(eth0) && eth0.up && !eth0.gateway.isEmpty()) {
                    lines.add(String.format("%-15s %-15s %-15s %-5s %-6s %-6s %3s %s", "default", eth0.gateway, "0.0.0.0", "UG", "0", "0", "0", "eth0"));
                }
                if (device.present(eth0) && eth0.up && !eth0.ip.isEmpty()) {
                    final long net = address(eth0.ip) & address(eth0.mask);
                    lines.add(String.format("%-15s %-15s %-15s %-5s %-6s %-6s %3s %s", text(net), "0.0.0.0", eth0.mask, "U", "0", "0", "0", "eth0"));
                }
                return lines;
            }
            final boolean onEth0 = a.size() >= 2 && "eth0".equals(a.get(a.size() - 1));
            if (a.size() == 5 && "del".equals(a.get(1)) && "default".equals(a.get(2)) && onEth0) {
                if (eth0.gateway.isEmpty()) {
                    return out("route: SIOCDELRT: No such process");
                }
                eth0.gateway = "";
                return out();
            }
            if (a.size() == 7 && "add".equals(a.get(1)) && "default".equals(a.get(2)) && "gw".equals(a.get(3)) && onEth0) {
                final Long gw = address(a.get(4));
                if (gw == null) {
                    return out("route: resolving " + a.get(4));
                }
                if (!device.present(eth0) || !eth0.up || eth0.ip.isEmpty()
                        || (gw & address(eth0.mask)) != (address(eth0.ip) & address(eth0.mask))) {
                    return out("route: SIOCADDRT: Network is unreachable");
                }
                if (!eth0.gateway.isEmpty()) {
                    return out("route: SIOCADDRT: File exists");
                }
                eth0.gateway = a.get(4);
                return out();
            }
            return out("route: bad command");
        }
    }

    /** A dotted quad as a number, or null. */
    static Long address(String text) {
        final String[] parts = text.split("\\.");
        if (parts.length != 4) {
            return null;
        }
        long value = 0;
        for (String part : parts) {
            try {
                final int b = Integer.parseInt(part);
                if (b < 0 || b > 255) {
                    return null;
                }
                value = value << 8 | b;
            } catch (NumberFormatException e) {
                return null;
            }
        }
        return value;
    }

    private static String text(long address) {
        return (address >> 24 & 255) + "." + (address >> 16 & 255) + "." + (address >> 8 & 255) + "." + (address & 255);
    }
}
