package com.ixvodor.wewinprinter_connect;

import java.io.Closeable;
import java.util.concurrent.Callable;

/** What the socket links (Bluetooth SPP, Wi-Fi) share: a stream that is null when the socket is gone, and a quiet close. */
public final class SocketLinks {
    private SocketLinks() {
    }

    public static <T> T orNull(Callable<T> stream) {
        try {
            return stream.call();
        } catch (Exception e) {
            return null;
        }
    }

    public static void closeQuietly(Closeable socket) {
        try {
            if (socket != null) socket.close();
        } catch (Exception ignored) {
        }
    }
}
