package com.ralvivan.support.lpc.lc;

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
    }

    public abstract static class LcClientBase {

        public interface StatesCallBack {
            void onNewDataReceived(byte[] frame);

            /** The connection broke. */
            void onExceptionOccured(Exception e);
        }
    }
}
