/*
 * Opens a serial line after stty has set its speed and framing, and hands back only the
 * descriptor; a static map keyed by descriptor identity keeps the RandomAccessFile that owns it,
 * so close can find and close it. close must get the very FileDescriptor object that open
 * returned. selectForReading polls that descriptor for pending bytes. Attribution is an immutable
 * bundle of the arguments open takes.
 */
package com.ralvivan.support.util;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.IdentityHashMap;
import java.util.Map;

/**
 * Opens a serial line as a file descriptor, set up by {@link SerialPortImpl.TermiosHelper}. The
 * open(2) flags (386 = O_RDWR|O_EXCL|O_NOCTTY) are kept for the record: the line is always opened
 * read-write, and the JVM is no session leader, so it never takes the line as its terminal.
 */
public final class SerialPort {

    /**
     * Identity keys, since FileDescriptor doesn't define equality by value; guarded by its own
     * monitor because open and close may run on different threads.
     */
    private static final Map<FileDescriptor, RandomAccessFile> opened = new IdentityHashMap<>();

    private SerialPort() {
    }

    public static FileDescriptor open(String path, int bandrate, int flags,
                                      SerialPortImpl.TermiosHelper.CSize csize,
                                      SerialPortImpl.TermiosHelper.Parity parity,
                                      SerialPortImpl.TermiosHelper.StopBits stopBits) throws IOException {
        // With ralvivan.root set, the line is a file under that folder; stty and the open both use
        // the mapped path.
        final String file = DeviceRoot.path(path);
        // Set up before opening; if stty fails its IOException propagates and nothing is opened or
        // registered.
        SerialPortImpl.TermiosHelper.apply(file, bandrate, csize, parity, stopBits);
        final RandomAccessFile line = new RandomAccessFile(file, "rw");
        // Registered before return, so close can reach the RandomAccessFile that holds the line
        // open.
        final FileDescriptor fd = line.getFD();
        synchronized (opened) {
            opened.put(fd, line);
        }
        return fd;
    }

    public static void close(FileDescriptor fd) {
        final RandomAccessFile line;
        synchronized (opened) {
            // remove makes a second close, or a close of a descriptor not from open, do nothing.
            line = opened.remove(fd);
        }
        if (line != null) {
            try {
                line.close();
            } catch (IOException e) {
                // A failed close is only logged; the entry is already gone from the map.
                SenterLog.w("SerialPort", "close: " + e);
            }
        }
    }

    /** Waits up to {@code ms} for bytes to read; true when some are there. */
    public static boolean selectForReading(FileDescriptor fd, long ms) throws IOException {
        // The stream wraps the descriptor only to ask available(); nothing is read from it.
        final FileInputStream in = new FileInputStream(fd);
        final long end = System.currentTimeMillis() + ms;
        // Polls available() at most every 10 ms. Example: ms 25 sleeps 10, 10, then 5, and returns
        // false once nothing is left of the wait.
        while (in.available() <= 0) {
            final long left = end - System.currentTimeMillis();
            if (left <= 0) {
                return false;
            }
            try {
                Thread.sleep(Math.min(left, 10));
            } catch (InterruptedException e) {
                // The interrupt flag is restored and the wait reports no data rather than
                // throwing.
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return true;
    }

    /** Where and how a function's serial line is opened. */
    public static final class Attribution {
        private final String path;
        private final int bandrate;
        private final int flags;
        private final SerialPortImpl.TermiosHelper.CSize csize;
        private final SerialPortImpl.TermiosHelper.Parity parity;
        private final SerialPortImpl.TermiosHelper.StopBits stopBits;

        private Attribution(String path, int bandrate, int flags, SerialPortImpl.TermiosHelper.CSize csize,
                            SerialPortImpl.TermiosHelper.Parity parity, SerialPortImpl.TermiosHelper.StopBits stopBits) {
            this.path = path;
            this.bandrate = bandrate;
            this.flags = flags;
            this.csize = csize;
            this.parity = parity;
            this.stopBits = stopBits;
        }

        /**
         * The only way to build one; every field is set once here and never changes.
         */
        public static Attribution newInstanceOf(String path, int bandrate, int flags, SerialPortImpl.TermiosHelper.CSize csize,
                                                SerialPortImpl.TermiosHelper.Parity parity, SerialPortImpl.TermiosHelper.StopBits stopBits) {
            return new Attribution(path, bandrate, flags, csize, parity, stopBits);
        }

        public String path() {
            return path;
        }

        public int bandrate() {
            return bandrate;
        }

        public int flags() {
            return flags;
        }

        public SerialPortImpl.TermiosHelper.CSize csize() {
            return csize;
        }

        public SerialPortImpl.TermiosHelper.Parity parity() {
            return parity;
        }

        public SerialPortImpl.TermiosHelper.StopBits stopBits() {
            return stopBits;
        }
    }
}
