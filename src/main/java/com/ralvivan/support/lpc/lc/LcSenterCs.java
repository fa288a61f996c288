/*
 * Implements both ends of the local-socket long connection. The server listens on a named address,
 * gives each accepted connection a new id and reads its frames on one daemon thread per client,
 * reporting data, arrivals and departures through its callback; the client connects once and reads
 * on one daemon thread. Each frame travels as a 4-byte length then its bytes. After uninit or a
 * failed listener or link, reinitializable turns true and init may run again.
 */
package com.ralvivan.support.lpc.lc;

import com.ralvivan.support.util.LocalSockets;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Map;
import java.util.TreeMap;

/** The long connection over a named local socket; each frame goes as its length (4 bytes, big-endian), then its bytes. */
public final class LcSenterCs {

    private LcSenterCs() {
    }

    /** One end of a connection: reads whole frames, writes them one at a time. */
    private static final class Link {
        final LocalSockets.Connection connection;
        final DataInputStream in;
        final DataOutputStream out;

        Link(LocalSockets.Connection connection) throws IOException {
            this.connection = connection;
            in = new DataInputStream(connection.getInputStream());
            out = new DataOutputStream(connection.getOutputStream());
        }

        /**
         * Blocks until a whole frame has arrived; end of stream, even mid-frame, surfaces as an
         * IOException that ends the caller's read loop.
         */
        byte[] receive() throws IOException {
            final byte[] frame = new byte[in.readInt()];
            in.readFully(frame);
            return frame;
        }

        /**
         * Synchronized so frames from concurrent senders never interleave: a length and its bytes
         * go out as one unit.
         */
        synchronized void send(byte[] frame) throws IOException {
            out.writeInt(frame.length);
            out.write(frame);
            out.flush();
        }

        void close() {
            try {
                connection.close();
            } catch (IOException ignored) {
                // closed already
            }
        }
    }

    /**
     * Daemon threads do not keep the process alive, so a blocked accept or read does not prevent
     * exit.
     */
    private static void daemon(String name, Runnable work) {
        final Thread thread = new Thread(work, name);
        thread.setDaemon(true);
        thread.start();
    }

    public static final class LcSenterServerCore extends LcCs.LcServerBase {
        private final String address;
        private final StatesCallBack callBack;
        /**
         * Client ids to links, ordered by id so getClients lists them ascending; guarded by this.
         */
        private final Map<Integer, Link> clients = new TreeMap<>();
        private LocalSockets.Server server;
        /**
         * Ids start at 1 and are not reset by uninit, so one instance never reuses an id across
         * reinits.
         */
        private int lastFd;

        private LcSenterServerCore(String address, StatesCallBack callBack) {
            this.address = address;
            this.callBack = callBack;
        }

        public static LcSenterServerCore newInstance(String address, StatesCallBack callBack) {
            return new LcSenterServerCore(address, callBack);
        }

        /**
         * The accept thread gets the same listener object, so it can later tell whether server was
         * replaced by uninit or a new init.
         */
        public synchronized void init() throws IOException {
            if (server != null) {
                throw new IllegalStateException("listening already");
            }
            final LocalSockets.Server listening = LocalSockets.listen(address);
            server = listening;
            daemon("lc server " + address, () -> accept(listening));
        }

        private void accept(LocalSockets.Server listening) {
            while (true) {
                final Link link;
                final int fd;
                final LocalSockets.Connection accepted;
                try {
                    accepted = listening.accept();
                } catch (IOException e) {
                    final Link[] links;
                    synchronized (this) {
                        // A listener that is no longer current failed because it was closed or
                        // replaced, so the thread leaves without touching the current state or
                        // calling onAcceptingError.
                        if (server != listening) {
                            return;
                        }
                        // Otherwise the listener failed by itself: clearing server makes
                        // reinitializable true, and the client links are snapshotted here and
                        // closed outside the lock.
                        server = null;
                        links = clients.values().toArray(new Link[0]);
                    }
                    try {
                        listening.close();
                    } catch (IOException ignored) {
                        // not listening any more all the same
                    }
                    for (Link open : links) {
                        open.close();
                    }
                    callBack.onAcceptingError(e);
                    return;
                }
                try {
                    link = new Link(accepted);
                } catch (IOException e) {
                    try {
                        accepted.close();
                    } catch (IOException ignored) {
                        // closed already
                    }
                    continue;
                }
                synchronized (this) {
                    // Registered under the lock before onNewClientAccepted, so the callback can
                    // already send to this id.
                    fd = ++lastFd;
                    clients.put(fd, link);
                }
                callBack.onNewClientAccepted(fd);
                // Inside the lambda this is the server, so removing the client shares the map's
                // lock; the reader runs until receive fails, then unregisters, closes and reports
                // onClientLeaving once.
                daemon("lc server client " + fd, () -> {
                    try {
                        while (true) {
                            callBack.onNewDataReceivedFromClient(fd, link.receive());
                        }
                    } catch (IOException e) {
                        synchronized (this) {
                            clients.remove(fd);
                        }
                        link.close();
                        callBack.onClientLeaving(fd);
                    }
                });
            }
        }

        /**
         * Clears server under the lock before the accept thread sees its accept fail, so that
         * thread exits silently; client links are closed after the lock is released.
         */
        public void uninit() {
            final Link[] links;
            synchronized (this) {
                if (server == null) {
                    return;
                }
                try {
                    server.close();
                } catch (IOException ignored) {
                    // not listening any more all the same
                }
                server = null;
                links = clients.values().toArray(new Link[0]);
            }
            for (Link link : links) {
                link.close();
            }
        }

        public synchronized boolean reinitializable() {
            return server == null;
        }

        public synchronized boolean isRunning() {
            return server != null;
        }

        public synchronized int[] getClients() {
            final int[] fds = new int[clients.size()];
            int i = 0;
            for (int fd : clients.keySet()) {
                fds[i++] = fd;
            }
            return fds;
        }

        /**
         * Looks the link up under the lock but sends outside it, so a slow client blocks only
         * sends to itself; an unknown or departed id throws IOException.
         */
        public void send(int fd, byte[] frame) throws IOException {
            final Link link;
            synchronized (this) {
                link = clients.get(fd);
            }
            if (link == null) {
                throw new IOException("no client " + fd);
            }
            link.send(frame);
        }
    }

    public static final class LcSenterClientCore extends LcCs.LcClientBase {
        private final String address;
        private final StatesCallBack callBack;
        private Link link;

        private LcSenterClientCore(String address, StatesCallBack callBack) {
            this.address = address;
            this.callBack = callBack;
        }

        public static LcSenterClientCore newInstance(String address, StatesCallBack callBack) {
            return new LcSenterClientCore(address, callBack);
        }

        /**
         * Connects synchronously, so a refused connection throws from init and leaves the client
         * reinitializable.
         */
        public synchronized void init() throws IOException {
            if (link != null) {
                throw new IllegalStateException("connected already");
            }
            final Link connected = new Link(LocalSockets.connect(address));
            link = connected;
            daemon("lc client " + address, () -> {
                try {
                    while (true) {
                        callBack.onNewDataReceived(connected.receive());
                    }
                } catch (IOException e) {
                    // Only a reader whose link is still current clears it and reports
                    // onExceptionOccured; after uninit or a newer init, its failure is silent.
                    final boolean dropped;
                    synchronized (this) {
                        dropped = link == connected;
                        if (dropped) {
                            link = null;
                        }
                    }
                    connected.close();
                    if (dropped) {
                        callBack.onExceptionOccured(e);
                    }
                }
            });
        }

        /**
         * Detaches the link under the lock, then closes it; if its reader later fails, it finds
         * itself no longer current and reports nothing.
         */
        public void uninit() {
            final Link closing;
            synchronized (this) {
                closing = link;
                link = null;
            }
            if (closing != null) {
                closing.close();
            }
        }

        public synchronized boolean reinitializable() {
            return link == null;
        }

        public synchronized boolean isConnected() {
            return link != null;
        }

        /**
         * Probes the address with a connection closed at once; any IOException, even from close,
         * reads as absent, and the server may see a client arrive and leave.
         */
        public boolean detectServer() {
            try {
                LocalSockets.connect(address).close();
                return true;
            } catch (IOException e) {
                return false;
            }
        }

        /**
         * Takes the link under the lock and sends outside it, so uninit does not wait for a send
         * in progress.
         */
        public void send(byte[] frame) throws IOException {
            final Link current;
            synchronized (this) {
                current = link;
            }
            if (current == null) {
                throw new IOException("not connected");
            }
            current.send(frame);
        }
    }
}
