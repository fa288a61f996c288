/*
 * Writes the TR-069 ModelName parameter under InternetGatewayDevice.DeviceInfo through MdmSet.
 */
package com.ralvivan.support.newonu.cmd.gather.typeBBosa;

/**
 * 设置 ITMS 型号
 */
public class CmdEGSetCPEModelName extends BroadcomCmd.MdmSet {
    public CmdEGSetCPEModelName() {
        super(Cmd1Enum.EG_SET_CPE_MODELNAME, "InternetGatewayDevice.DeviceInfo.ModelName");
    }
}
