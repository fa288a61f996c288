// Stand-in for the handheld itself: a folder playing its root (-Dralvivan.root), its root shell (su), system properties and network interfaces.
package com.ralvivan.stubs.platform;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

/**
 * One device a JVM: the platform code keeps the paths it resolved in static fields, so the root
 * stays. {@link #platform} lays out a platform's GPIO folder afresh, so that the SDK finds it.
 */
public final class FakeDevice {

    /** The platforms and the GPIO node that tells each apart. */
    public enum Platform {
        MSM8625("/proc/gpio7_ctl"),
        MSM8916("/sys/devices/soc.0/xt_dev.68/xt_out_5v_en"),
        MSM8917("/sys/devices/soc/soc:xt_dev/xt_out_5v_en"),
        MSM8929("/sys/devices/soc.0/xt_dev.72/xt_out_5v_en"),
        MSM8953("/sys/senter_ctrl/5in1_en"),
        MSM8953v6("/sys/senter_ctrl/usw_sel");

        final String node;

        Platform(String node) {
            this.node = node;
        }
    }

    /** A network interface as ifconfig and route see it; it exists while its sysfs folder does. */
    public static final class NetIf {
        public final String name;
        public final String mac;
        public boolean up;
        public String ip = "";
        public String mask = "";
        public String gateway = "";

        NetIf(String name, String mac) {
            this.name = name;
            this.mac = mac;
        }
    }

    private static FakeDevice device;

    public final File root;
    public final NetIf eth0 = new NetIf("eth0", "02:00:5e:10:00:01");
    private final Map<String, String> props = new HashMap<>();
    private final Map<String, List<Consumer<String>>> watchers = new HashMap<>();
    private final List<String> commands = new ArrayList<>();

    private FakeDevice(File root) throws IOException {
        this.root = root;
        System.setProperty("ralvivan.root", root.getPath());
        new File(root, "dev/socket").mkdirs();
        file("/data2/sdk").mkdirs();
        file("/data2/senter/private/sdk/platform/manufacture/hardware_configuration").mkdirs();
        final File partition = file("/dev/block/platform/7824900.sdhci/by-name/property");
        partition.getParentFile().mkdirs();
        Files.write(partition.toPath(), new byte[1024]);
        final File su = file("/system/xbin/su");
        su.getParentFile().mkdirs();
        Files.write(su.toPath(), ("#!/bin/sh\nexec socat -t 30 - UNIX-CONNECT:\"$(dirname \"$0\")/../../dev/socket/"
                + RootShell.SOCKET + "\"\n").getBytes(StandardCharsets.UTF_8));
        su.setExecutable(true);
        RootShell.start(this);
        Runtime.getRuntime().addShutdownHook(new Thread(() -> delete(root)));
    }

    public static synchronized FakeDevice get() {
        if (device == null) {
            try {
                device = new FakeDevice(Files.createTempDirectory("device").toFile());
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return device;
    }

    /** Makes this the given platform: its GPIO folders and properties start empty, with no interface powered. */
    public synchronized FakeDevice platform(Platform platform) {
        delete(file("/proc"));
        delete(file("/sys"));
        props.clear();
        eth0.up = false;
        eth0.ip = eth0.mask = eth0.gateway = "";
        write(platform.node, "0");
        return this;
    }

    public File file(String absolutePath) {
        return new File(root, absolutePath);
    }

    /** The file's content without its line end, or null when there is none. */
    public synchronized String read(String absolutePath) {
        try {
            return new String(Files.readAllBytes(file(absolutePath).toPath()), StandardCharsets.UTF_8).trim();
        } catch (IOException e) {
            return null;
        }
    }

    public void write(String absolutePath, String value) {
        final List<Consumer<String>> toTell;
        synchronized (this) {
            final File file = file(absolutePath);
            file.getParentFile().mkdirs();
            try {
                Files.write(file.toPath(), (value + "\n").getBytes(StandardCharsets.UTF_8));
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            toTell = new ArrayList<>(watchers.getOrDefault(absolutePath, new ArrayList<>()));
        }
        for (Consumer<String> watcher : toTell) {
            watcher.accept(value);
        }
    }

    /** Tells {@code watcher} each value written to the file, as a driver would see it. */
    public synchronized void watch(String absolutePath, Consumer<String> watcher) {
        watchers.computeIfAbsent(absolutePath, k -> new ArrayList<>()).add(watcher);
    }

    public synchronized String prop(String key) {
        return props.getOrDefault(key, "");
    }

    public synchronized void prop(String key, String value) {
        props.put(key, value);
    }

    /** Whether the interface is there (its card powered). */
    public synchronized boolean present(NetIf netIf) {
        return file("/sys/class/net/" + netIf.name).isDirectory();
    }

    public synchronized void power(NetIf netIf, boolean on) {
        final File folder = file("/sys/class/net/" + netIf.name);
        if (on) {
            folder.mkdirs();
        } else {
            delete(folder);
            netIf.up = false;
            netIf.ip = netIf.mask = netIf.gateway = "";
        }
    }

    synchronized void record(String command) {
        commands.add(command);
    }

    /** The root shell's commands so far, oldest first. */
    public synchronized List<String> commands() {
        return new ArrayList<>(commands);
    }

    private static void delete(File file) {
        final File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }
}
