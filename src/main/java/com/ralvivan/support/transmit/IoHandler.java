package com.ralvivan.support.transmit;

/**
 * Told of a transmission channel's session events.
 */
public interface IoHandler {
    void sessionCreated();

    void sessionOpened();

    void sessionClosed();

    void sessionIdle();

    void exceptionCaught(Exception e);

    void messageReceived(Object message);

    void messageSent(Object message);
}
