package com.ralvivan.support.lpc.lc;

import java.io.IOException;

/** A long connection on a local socket: a server with many clients, frames both ways. */
public final class LcCs {

    private LcCs() {
    }

    public abstract static class LcServerBase {

        public interface StatesCallBack {
            void onNewDataReceivedFromClient(int fd, byte[] frame);

            void onNewClientAccepted(int fd);

            void onClientLeaving(int fd);

            void onAcceptingError(Exception e);
        }

        public abstract void init() throws IOException;

        public abstract void uninit();

        public abstract boolean reinitializable();

        public abstract boolean isRunning();

        /** The ids of the clients connected now. */
        public abstract int[] getClients();

        public abstract void send(int fd, byte[] frame) throws IOException;
    }

    public abstract static class LcClientBase {

        public interface StatesCallBack {
            void onNewDataReceived(byte[] frame);

            /** The connection broke. */
            void onExceptionOccured(Exception e);
        }

        public abstract void init() throws IOException;

        public abstract void uninit();

        public abstract boolean reinitializable();

        public abstract boolean isConnected();

        /** Whether a server listens at the address now. */
        public abstract boolean detectServer();

        public abstract void send(byte[] frame) throws IOException;
    }
}
