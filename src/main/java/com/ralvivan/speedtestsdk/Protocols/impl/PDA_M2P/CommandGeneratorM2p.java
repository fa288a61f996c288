package com.ralvivan.speedtestsdk.Protocols.impl.PDA_M2P;

import com.ralvivan.speedtestsdk.Protocols.impl.BOX_AP.CommandGeneratorM2PBox;

/**
 * The speed-test and update orders of the module, in the box's frame (see CommandGeneratorM2PBox).
 */
public class CommandGeneratorM2p {
    public static final int CMD_SPEED_TEST = 0x0C;
    public static final int CMD_UPDATE = 0x2E;

    public static byte[] GenUpdateOrder(String json) {
        return CommandGeneratorM2PBox.order(CMD_UPDATE, json);
    }

    public static byte[] GenStartTestOrder(String json) {
        return CommandGeneratorM2PBox.order(CMD_SPEED_TEST, json);
    }
}
