/*
 * Reads the TR-069 HardwareVersion parameter under InternetGatewayDevice.DeviceInfo through
 * MdmGet, as reported to the ITMS.
 */
package com.ralvivan.support.newonu.cmd.gather.typeBBosa;

/**
 * 读取 ITMS 硬件版本
 */
public class CmdEGGetCPEHardwareVersion extends BroadcomCmd.MdmGet {
    public CmdEGGetCPEHardwareVersion() {
        super(Cmd1Enum.EG_GET_CPE_HARDWAREVERSION, "InternetGatewayDevice.DeviceInfo.HardwareVersion");
    }
}
