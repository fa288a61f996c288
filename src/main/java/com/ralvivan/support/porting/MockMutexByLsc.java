package com.ralvivan.support.porting;

import com.ralvivan.support.util.LocalSockets;

import java.io.IOException;

/**
 * A mutex shared by all processes, held by binding a local socket of its name: the system frees
 * the name when the holder dies.
 */
final class MockMutexByLsc {

    private final String name;
    private LocalSockets.Server bound;

    MockMutexByLsc(String name) {
        this.name = name;
    }

    synchronized boolean isLockedHere() {
        return bound != null;
    }

    synchronized boolean isLockedByOther() {
        if (bound != null) {
            return false;
        }
        try {
            LocalSockets.listen(name).close();
            return false;
        } catch (IOException e) {
            return true;
        }
    }

    boolean isLocked() {
        return isLockedHere() || isLockedByOther();
    }

    /** @return true if held here now */
    synchronized boolean relock() {
        if (bound == null) {
            try {
                bound = LocalSockets.listen(name);
            } catch (IOException e) {
                return false;
            }
        }
        return true;
    }

    synchronized void unLock() {
        if (bound != null) {
            try {
                bound.close();
            } catch (IOException ignored) {
                // the name is freed with the socket all the same
            }
            bound = null;
        }
    }
}
