// Stand-in for the SE955 barcode scan engine: powered and triggered through its sysfs nodes, it sends the code in front of it down its serial line.
package com.ralvivan.stubs.platform;

import java.io.Closeable;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/** Scans on each off-to-on edge of start_scan while power_status is on, as the engine's trigger pin works. */
public final class Se955Scanner implements Closeable {

    private final FakeDevice device = FakeDevice.get();
    private final String nodes;
    private final Pty line;
    private volatile String barcode;
    private volatile boolean triggered;
    private volatile boolean closed;

    /** @param nodes the engine's sysfs folder, e.g. /sys/devices/soc/soc:scan_se955 */
    public Se955Scanner(String nodes, String serialPath) throws IOException {
        this.nodes = nodes;
        this.line = Pty.open(serialPath);
        device.watch(nodes + "/start_scan", this::onTrigger);
    }

    /** Puts a code in front of the engine. */
    public void show(String barcode) {
        this.barcode = barcode;
    }

    private void onTrigger(String value) {
        final boolean on = "on".equals(value);
        final boolean edge = on && !triggered;
        triggered = on;
        if (edge && !closed && "on".equals(device.read(nodes + "/power_status")) && barcode != null) {
            try {
                line.out.write((barcode + "\r\n").getBytes(StandardCharsets.US_ASCII));
                line.out.flush();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    @Override
    public void close() {
        closed = true;
        line.close();
    }
}
