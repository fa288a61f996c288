package com.ralvivan.support.newonu.cmd.gather.typeC;

/**
 * Sets the serial number reported to ITMS.
 */
class CmdEGSetManufacturerSN extends CfgSet {

    CmdEGSetManufacturerSN() {
        super(Cmd1Enum.EG_SET_CPE_MANUFACTURERSN, "DeviceInfo", "SerialNumber");
    }
}
