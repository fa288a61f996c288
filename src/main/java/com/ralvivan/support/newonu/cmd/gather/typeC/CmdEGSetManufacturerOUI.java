package com.ralvivan.support.newonu.cmd.gather.typeC;

/**
 * Sets the manufacturer OUI reported to ITMS.
 */
class CmdEGSetManufacturerOUI extends CfgSet {

    CmdEGSetManufacturerOUI() {
        super(Cmd1Enum.EG_SET_CPE_MANUFACTUREROUI, "DeviceInfo", "ManufacturerOUI");
    }
}
