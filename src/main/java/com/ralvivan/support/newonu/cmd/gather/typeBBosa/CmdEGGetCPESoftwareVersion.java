/*
 * Reads the TR-069 SoftwareVersion parameter under InternetGatewayDevice.DeviceInfo through
 * MdmGet, as reported to the ITMS.
 */
package com.ralvivan.support.newonu.cmd.gather.typeBBosa;

/**
 * 读取 ITMS 软件版本
 */
public class CmdEGGetCPESoftwareVersion extends BroadcomCmd.MdmGet {
    public CmdEGGetCPESoftwareVersion() {
        super(Cmd1Enum.EG_GET_CPE_SOFTWAREVERSION, "InternetGatewayDevice.DeviceInfo.SoftwareVersion");
    }
}
