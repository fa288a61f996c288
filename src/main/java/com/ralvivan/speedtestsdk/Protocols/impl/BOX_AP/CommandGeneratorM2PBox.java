package com.ralvivan.speedtestsdk.Protocols.impl.BOX_AP;

import com.ralvivan.speedtestsdk.newProtocols.NewCommandGenerator;

import java.nio.charset.StandardCharsets;

/**
 * Orders to the speed box over its TCP link. They use the frame of {@link NewCommandGenerator}:
 * the command byte at [7], and the order's JSON text, UTF-8, as the data from [9]. The box's
 * replies and reports carry the same command byte, then [9] a key, [10] a second value and from
 * [11] their text (see ProtocolSpeedTest).
 */
public class CommandGeneratorM2PBox {
    public static final int CMD_SET_NETWORK = 0xA6;
    public static final int CMD_STOP_TEST = 0xA8;
    public static final int CMD_PROPERTY = 0xA9;
    public static final int CMD_HEARTBEAT = 0xA5;
    public static final int CMD_DISCONNECT = 0xAF;
    public static final int CMD_SLEEP_TIME = 0x2B;
    public static final int CMD_TIME = 0xC1;
    public static final int CMD_MODULE_AP = 0xB5;
    public static final int CMD_CLOSE_5G = 0xB6;

    /** A frame of the command byte with the text as its data (one zero byte when it is empty). */
    public static byte[] order(int cmd, String text) {
        return NewCommandGenerator.frame(cmd, text.getBytes(StandardCharsets.UTF_8));
    }

    /** Ends the session: the box stops any test and closes the link. */
    public static byte[] stopConnectSpeetTest() {
        return order(CMD_DISCONNECT, "");
    }

    public static byte[] GenSetNetworkParamOrder(String json) {
        return order(CMD_SET_NETWORK, json);
    }

    public static byte[] GenSetSleepTimeOrder(String json) {
        return order(CMD_SLEEP_TIME, json);
    }

    public static byte[] GenStopSpeetTestOrder() {
        return order(CMD_STOP_TEST, "");
    }

    /** The answer to the box's time request. */
    public static byte[] GenCurrentTimeOrder(String json) {
        return order(CMD_TIME, json);
    }

    /** The heartbeat; the box answers it with the same command byte. */
    public static byte[] GenXTSpeetTestOrder() {
        return order(CMD_HEARTBEAT, "");
    }

    /** Opens (data 0x10) or closes (0x20) the box's own AP. */
    public static byte[] GenModuleApOrder(boolean open) {
        return NewCommandGenerator.frame(CMD_MODULE_AP, (byte) (open ? 0x10 : 0x20));
    }

    public static byte[] GenCloseModule5GOrder() {
        return order(CMD_CLOSE_5G, "");
    }
}
