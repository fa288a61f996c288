package com.ralvivan.support.newonu.cmd.gather.typeC;

/**
 * Writes the H.248 device id.
 */
class CmdEGSetVoIPH248DeviceID extends VoipSet {

    CmdEGSetVoIPH248DeviceID() {
        super(Cmd1Enum.EG_SET_VOIPH248_DEVICEID, VoipAttr.DeviceID);
    }
}
