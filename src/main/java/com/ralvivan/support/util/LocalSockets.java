/*
 * Hides two transports behind Connection and Server, picked by whether the VM names itself Dalvik.
 * listen binds a name and returns a Server whose accept yields Connections; connect opens the
 * client side. On Android the platform LocalSocket objects are wrapped directly. On the JVM each
 * connection is a non-blocking UNIX-domain channel with two selectors, one waited on when a read
 * finds nothing and one when a write can't proceed, which is how the read timeout is honoured.
 */
package com.ralvivan.support.util;

import android.net.LocalServerSocket;
import android.net.LocalSocket;
import android.net.LocalSocketAddress;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.SocketTimeoutException;
import java.net.StandardProtocolFamily;
import java.net.UnixDomainSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.ClosedSelectorException;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;

/**
 * Local sockets by name, the one place that picks how they are reached. On the device they are
 * Android's local sockets in the abstract namespace. On a plain JVM (Robolectric has no working
 * {@code android.net.LocalSocket}) a name is a UNIX-domain socket file in
 * {@code /dev/socket/} under {@link DeviceRoot}.
 */
public final class LocalSockets {

    private LocalSockets() {
    }

    public interface Connection extends Closeable {
        InputStream getInputStream() throws IOException;

        OutputStream getOutputStream() throws IOException;

        /** Each later read waits at most this long (0: no limit) and then throws SocketTimeoutException. */
        void setSoTimeout(int ms) throws IOException;
    }

    public interface Server extends Closeable {
        Connection accept() throws IOException;
    }

    /**
     * The choice rests on java.vm.name alone; any other value takes the UNIX-domain path.
     */
    private static boolean onAndroid() {
        return "Dalvik".equals(System.getProperty("java.vm.name"));
    }

    /**
     * With ralvivan.root set to /tmp/r, name "x" maps to /tmp/r/dev/socket/x; unset, to
     * /dev/socket/x.
     */
    private static File file(String name) {
        return new File(DeviceRoot.path("/dev/socket/" + name));
    }

    /** Binds the name; throws when someone holds it already. */
    public static Server listen(String name) throws IOException {
        if (onAndroid()) {
            // A name in the abstract namespace, so no file is made or removed on this path.
            final LocalServerSocket server = new LocalServerSocket(name);
            return new Server() {
                @Override
                public Connection accept() throws IOException {
                    return android(server.accept());
                }

                @Override
                public void close() throws IOException {
                    server.close();
                }
            };
        }
        final File file = file(name);
        final ServerSocketChannel server = ServerSocketChannel.open(StandardProtocolFamily.UNIX);
        // The channel is closed before the failure is rethrown, so a failed listen leaves no open
        // channel behind.
        try {
            server.bind(UnixDomainSocketAddress.of(file.getPath()));
        } catch (IOException e) {
            server.close();
            throw e;
        }
        return new Server() {
            @Override
            public Connection accept() throws IOException {
                return new JvmConnection(server.accept());
            }

            @Override
            public void close() throws IOException {
                server.close();
                // A UNIX-domain bind leaves its socket file in place; deleting it on close lets a
                // later listen bind the same name again.
                file.delete();
            }
        };
    }

    public static Connection connect(String name) throws IOException {
        if (onAndroid()) {
            final LocalSocket socket = new LocalSocket();
            // LocalSocketAddress(name) defaults to the abstract namespace, matching what
            // LocalServerSocket binds.
            socket.connect(new LocalSocketAddress(name));
            return android(socket);
        }
        // The channel opens in blocking mode; JvmConnection switches it to non-blocking.
        return new JvmConnection(SocketChannel.open(UnixDomainSocketAddress.of(file(name).getPath())));
    }

    private static Connection android(final LocalSocket socket) {
        return new Connection() {
            @Override
            public InputStream getInputStream() throws IOException {
                return socket.getInputStream();
            }

            @Override
            public OutputStream getOutputStream() throws IOException {
                return socket.getOutputStream();
            }

            @Override
            public void setSoTimeout(int ms) throws IOException {
                socket.setSoTimeout(ms);
            }

            @Override
            public void close() throws IOException {
                socket.close();
            }
        };
    }

    /** A UNIX-domain channel, kept non-blocking so that a read can time out. */
    private static final class JvmConnection implements Connection {
        private final SocketChannel channel;
        private final Selector readable;
        private final Selector writable;
        /**
         * Separate locks let one reader and one writer run at once, while two readers or two
         * writers never interleave on the channel.
         */
        private final Object reading = new Object();
        private final Object writing = new Object();
        /**
         * Read timeout in ms, set by one thread and used by the reading one, hence volatile; 0
         * waits without a limit.
         */
        private volatile int timeout;

        JvmConnection(SocketChannel channel) throws IOException {
            this.channel = channel;
            // Must come before register, which refuses a channel in blocking mode.
            channel.configureBlocking(false);
            // One selector per direction, so a reader and a writer can wait at the same time
            // without taking each other's ready keys.
            readable = Selector.open();
            writable = Selector.open();
            channel.register(readable, SelectionKey.OP_READ);
            channel.register(writable, SelectionKey.OP_WRITE);
        }

        @Override
        public InputStream getInputStream() {
            return new InputStream() {
                @Override
                public int read() throws IOException {
                    final byte[] one = new byte[1];
                    // Masking gives 0..255, so a byte 0xFF reads as 255 and not as -1, which would
                    // mean end of stream.
                    return read(one, 0, 1) < 0 ? -1 : one[0] & 0xFF;
                }

                @Override
                public int read(byte[] b, int off, int len) throws IOException {
                    // A zero-length read returns at once; otherwise channel.read would keep
                    // returning 0 and the loop would wait for data it can't take.
                    if (len == 0) {
                        return 0;
                    }
                    synchronized (reading) {
                        while (true) {
                            // Non-blocking read gives 0 when nothing is ready and -1 at end of
                            // stream; -1 and any positive count are returned as they are.
                            final int n = channel.read(ByteBuffer.wrap(b, off, len));
                            if (n != 0) {
                                return n;
                            }
                            // Waits for readability, then loops to read again; with a positive
                            // timeout and nothing ready, this throws SocketTimeoutException.
                            await(readable, timeout);
                        }
                    }
                }
            };
        }

        @Override
        public OutputStream getOutputStream() {
            return new OutputStream() {
                @Override
                public void write(int b) throws IOException {
                    write(new byte[]{(byte) b}, 0, 1);
                }

                @Override
                public void write(byte[] b, int off, int len) throws IOException {
                    final ByteBuffer buffer = ByteBuffer.wrap(b, off, len);
                    synchronized (writing) {
                        while (buffer.hasRemaining()) {
                            // Zero bytes written means the send buffer is full; wait with no limit
                            // until it takes more, then loop over what remains.
                            if (channel.write(buffer) == 0) {
                                await(writable, 0);
                            }
                        }
                    }
                }
            };
        }

        /** Waits until the channel is ready, or throws when the time passed or the connection closed. */
        private static void await(Selector selector, int timeout) throws IOException {
            try {
                // select(0) has no limit, so an empty result then is a wakeup, not a timeout; only
                // a positive timeout turns an empty select into an exception.
                if (selector.select(timeout) == 0 && timeout > 0) {
                    throw new SocketTimeoutException("nothing in " + timeout + " ms");
                }
                // Clearing the selected keys each time lets the next select report the channel as
                // newly ready, rather than returning 0 that would read as a timeout.
                selector.selectedKeys().clear();
            } catch (ClosedSelectorException e) {
                // A selector closed by close() on another thread reaches a waiting reader or
                // writer as an IOException.
                throw new IOException("closed", e);
            }
        }

        @Override
        public void setSoTimeout(int ms) {
            timeout = ms;
        }

        @Override
        public void close() throws IOException {
            // Closing the selectors as well wakes any thread blocked in await, which then fails
            // with an IOException instead of waiting on.
            channel.close();
            readable.close();
            writable.close();
        }
    }
}
