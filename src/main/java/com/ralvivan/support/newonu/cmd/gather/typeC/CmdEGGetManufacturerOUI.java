package com.ralvivan.support.newonu.cmd.gather.typeC;

/**
 * The manufacturer OUI the ONU reports to ITMS.
 */
class CmdEGGetManufacturerOUI extends CfgGet {

    CmdEGGetManufacturerOUI() {
        super(Cmd1Enum.EG_GET_CPE_MANUFACTUREROUI, "DeviceInfo", "ManufacturerOUI");
    }
}
