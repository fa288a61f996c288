package com.ralvivan.support.newonu.cmd.gather.typeC;

/**
 * The serial number the ONU reports to ITMS.
 */
class CmdEGGetSerialNM extends CfgGet {

    CmdEGGetSerialNM() {
        super(Cmd1Enum.EG_GET_DEVICE_INFO_SERIALNM, "DeviceInfo", "SerialNumber");
    }
}
