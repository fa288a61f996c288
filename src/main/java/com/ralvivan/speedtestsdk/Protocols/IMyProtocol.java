package com.ralvivan.speedtestsdk.Protocols;

/**
 * A protocol layer: it reads the frames a link delivers and tells its manager what they mean.
 */
public interface IMyProtocol {

    /** A frame from the link, passed on as the link's callback received it. */
    void onNotify(int cmd, int len, int extra, Object info);

    /** Parses one reply frame and returns its value. */
    Object analysisAndReturn(byte[] frame);
}
