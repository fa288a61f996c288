package com.ralvivan.support.util;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/** Sets up a serial line: its termios settings are applied with {@code stty}, no JNI. */
public final class SerialPortImpl {

    private SerialPortImpl() {
    }

    public static final class TermiosHelper {

        public enum CSize {
            CSize8("cs8");
            private final String stty;

            CSize(String stty) {
                this.stty = stty;
            }
        }

        /** {@code Event} is even parity; null means no parity. */
        public enum Parity {
            Event("parenb", "-parodd");
            private final String[] stty;

            Parity(String... stty) {
                this.stty = stty;
            }
        }

        public enum StopBits {
            StopBits1("-cstopb");
            private final String stty;

            StopBits(String stty) {
                this.stty = stty;
            }
        }

        private TermiosHelper() {
        }

        /** Puts the line at {@code path} in raw mode with the given rate and frame; a null size or stop bits stays as is. */
        static void apply(String path, int bandrate, CSize csize, Parity parity, StopBits stopBits) throws IOException {
            final List<String> cmd = new ArrayList<>();
            cmd.add("stty");
            cmd.add("-F");
            cmd.add(path);
            cmd.add(String.valueOf(bandrate));
            cmd.add("raw");
            cmd.add("-echo");
            if (csize != null) {
                cmd.add(csize.stty);
            }
            if (parity == null) {
                cmd.add("-parenb");
            } else {
                for (String s : parity.stty) {
                    cmd.add(s);
                }
            }
            if (stopBits != null) {
                cmd.add(stopBits.stty);
            }
            final Process process = new ProcessBuilder(cmd).redirectErrorStream(true).start();
            try {
                final String out = new String(process.getInputStream().readAllBytes()).trim();
                if (process.waitFor() != 0) {
                    throw new IOException("stty " + path + ": " + out);
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new IOException("stty interrupted", e);
            }
        }
    }
}
