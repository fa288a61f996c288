/*
 * Reads the device's TR-069 ProductClass parameter under InternetGatewayDevice.DeviceInfo through
 * MdmGet.
 */
package com.ralvivan.support.newonu.cmd.gather.typeBBosa;

/**
 * 读取 ITMS 产品类别
 */
public class CmdEGGetCPEProductClass extends BroadcomCmd.MdmGet {
    public CmdEGGetCPEProductClass() {
        super(Cmd1Enum.EG_GET_CPE_PRODUCTCLASS, "InternetGatewayDevice.DeviceInfo.ProductClass");
    }
}
