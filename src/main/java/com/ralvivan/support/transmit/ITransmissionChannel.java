package com.ralvivan.support.transmit;

import java.io.IOException;

/**
 * A link to a device that carries whole frames.
 */
public interface ITransmissionChannel {

    boolean isConnected();

    void registerIoHandler(IoHandler handler);

    void unregisterIoHandler(IoHandler handler);

    void create() throws IOException;

    void connect() throws IOException;

    void disconnect();

    /** Drops the frames not yet read, then writes. */
    void write(byte[] data) throws IOException;

    /** Writes and keeps the frames not yet read. */
    void writeNoClear(byte[] data) throws IOException;

    /**
     * The next whole frame, waiting up to ms milliseconds (-1: no limit); null when none came by
     * the time more than ms have passed.
     */
    byte[] read(long ms) throws IOException, InterruptedException;
}
