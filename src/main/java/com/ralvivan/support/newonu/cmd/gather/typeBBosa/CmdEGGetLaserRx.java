/*
 * Reads received optical power from the "Rx Power" line of "laser show".
 */
package com.ralvivan.support.newonu.cmd.gather.typeBBosa;

/**
 * 接收光功率
 */
public class CmdEGGetLaserRx extends BroadcomCmd.LabelGet {
    public CmdEGGetLaserRx() {
        super(Cmd1Enum.EG_GET_LASER_RX, "laser show", "Rx Power");
    }
}
