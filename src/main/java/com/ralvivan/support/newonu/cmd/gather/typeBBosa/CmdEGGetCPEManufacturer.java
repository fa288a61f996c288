/*
 * Reads the TR-069 Manufacturer parameter under InternetGatewayDevice.DeviceInfo through the
 * shared MdmGet path.
 */
package com.ralvivan.support.newonu.cmd.gather.typeBBosa;

/**
 * 读取 ITMS 厂商名
 */
public class CmdEGGetCPEManufacturer extends BroadcomCmd.MdmGet {
    public CmdEGGetCPEManufacturer() {
        super(Cmd1Enum.EG_GET_CPE_MANUFACTURER, "InternetGatewayDevice.DeviceInfo.Manufacturer");
    }
}
