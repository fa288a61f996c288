/*
 * Reads the TR-069 SerialNumber parameter under InternetGatewayDevice.DeviceInfo through MdmGet.
 */
package com.ralvivan.support.newonu.cmd.gather.typeBBosa;

/**
 * 读取 ITMS 序列号
 */
public class CmdEGGetCPESN extends BroadcomCmd.MdmGet {
    public CmdEGGetCPESN() {
        super(Cmd1Enum.EG_GET_CPE_SN, "InternetGatewayDevice.DeviceInfo.SerialNumber");
    }
}
