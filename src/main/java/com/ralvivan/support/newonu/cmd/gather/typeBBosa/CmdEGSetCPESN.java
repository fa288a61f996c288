/*
 * Writes the TR-069 SerialNumber parameter under InternetGatewayDevice.DeviceInfo through MdmSet.
 */
package com.ralvivan.support.newonu.cmd.gather.typeBBosa;

/**
 * 设置 ITMS 序列号
 */
public class CmdEGSetCPESN extends BroadcomCmd.MdmSet {
    public CmdEGSetCPESN() {
        super(Cmd1Enum.EG_SET_CPE_SN, "InternetGatewayDevice.DeviceInfo.SerialNumber");
    }
}
