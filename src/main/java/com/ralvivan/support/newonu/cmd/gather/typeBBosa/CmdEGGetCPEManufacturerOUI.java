/*
 * Reads InternetGatewayDevice.DeviceInfo.ManufacturerOUI, the manufacturer's OUI as reported to
 * the ITMS, through MdmGet.
 */
package com.ralvivan.support.newonu.cmd.gather.typeBBosa;

/**
 * 读取 ITMS 厂商 OUI
 */
public class CmdEGGetCPEManufacturerOUI extends BroadcomCmd.MdmGet {
    public CmdEGGetCPEManufacturerOUI() {
        super(Cmd1Enum.EG_GET_CPE_MANUFACTUREROUI, "InternetGatewayDevice.DeviceInfo.ManufacturerOUI");
    }
}
