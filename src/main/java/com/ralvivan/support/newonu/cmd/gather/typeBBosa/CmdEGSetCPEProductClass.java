/*
 * Writes the TR-069 ProductClass parameter under InternetGatewayDevice.DeviceInfo through MdmSet.
 */
package com.ralvivan.support.newonu.cmd.gather.typeBBosa;

/**
 * 设置 ITMS 产品类别
 */
public class CmdEGSetCPEProductClass extends BroadcomCmd.MdmSet {
    public CmdEGSetCPEProductClass() {
        super(Cmd1Enum.EG_SET_CPE_PRODUCTCLASS, "InternetGatewayDevice.DeviceInfo.ProductClass");
    }
}
