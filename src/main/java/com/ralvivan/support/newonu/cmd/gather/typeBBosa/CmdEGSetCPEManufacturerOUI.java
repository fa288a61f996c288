/*
 * Writes InternetGatewayDevice.DeviceInfo.ManufacturerOUI, the OUI the ITMS sees, through MdmSet.
 */
package com.ralvivan.support.newonu.cmd.gather.typeBBosa;

/**
 * 设置 ITMS 厂商 OUI
 */
public class CmdEGSetCPEManufacturerOUI extends BroadcomCmd.MdmSet {
    public CmdEGSetCPEManufacturerOUI() {
        super(Cmd1Enum.EG_SET_CPE_MANUFACTUREROUI, "InternetGatewayDevice.DeviceInfo.ManufacturerOUI");
    }
}
