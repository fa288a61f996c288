/*
 * Reads transmitted optical power from the "Tx Power" line of "laser show".
 */
package com.ralvivan.support.newonu.cmd.gather.typeBBosa;

/**
 * 发送光功率
 */
public class CmdEGGetLaserTx extends BroadcomCmd.LabelGet {
    public CmdEGGetLaserTx() {
        super(Cmd1Enum.EG_GET_LASER_TX, "laser show", "Tx Power");
    }
}
