// Stand-in for a serial line of the device: a pseudo-terminal pair from socat, its far end handed to a device stand-in.
package com.ralvivan.stubs.platform;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** The line appears at its device path under the FakeDevice's root; the stand-in talks through {@link #in} and {@link #out}. */
public final class Pty implements Closeable {

    private final Process socat;
    /** What the SDK sent down the line. */
    public final InputStream in;
    /** What reaches the SDK. */
    public final OutputStream out;

    private Pty(Process socat) {
        this.socat = socat;
        this.in = socat.getInputStream();
        this.out = socat.getOutputStream();
    }

    public static Pty open(String devicePath) throws IOException {
        final File link = FakeDevice.get().file(devicePath);
        link.getParentFile().mkdirs();
        link.delete();
        final Process socat = new ProcessBuilder("socat", "pty,raw,echo=0,link=" + link.getPath(), "STDIO")
                .redirectError(ProcessBuilder.Redirect.INHERIT).start();
        for (int i = 0; i < 200 && !link.exists(); i++) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                break;
            }
        }
        if (!link.exists()) {
            socat.destroy();
            throw new IOException("socat made no " + link);
        }
        return new Pty(socat);
    }

    @Override
    public void close() {
        socat.destroy();
    }
}
