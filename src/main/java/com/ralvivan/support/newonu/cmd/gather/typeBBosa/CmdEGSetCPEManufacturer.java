/*
 * Writes the TR-069 Manufacturer parameter under InternetGatewayDevice.DeviceInfo through MdmSet.
 */
package com.ralvivan.support.newonu.cmd.gather.typeBBosa;

/**
 * 设置 ITMS 厂商名
 */
public class CmdEGSetCPEManufacturer extends BroadcomCmd.MdmSet {
    public CmdEGSetCPEManufacturer() {
        super(Cmd1Enum.EG_SET_CPE_MANUFACTURER, "InternetGatewayDevice.DeviceInfo.Manufacturer");
    }
}
