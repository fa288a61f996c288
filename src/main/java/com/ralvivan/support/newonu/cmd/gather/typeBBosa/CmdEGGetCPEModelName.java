/*
 * Reads the device's TR-069 ModelName parameter under InternetGatewayDevice.DeviceInfo through
 * MdmGet.
 */
package com.ralvivan.support.newonu.cmd.gather.typeBBosa;

/**
 * 读取 ITMS 型号
 */
public class CmdEGGetCPEModelName extends BroadcomCmd.MdmGet {
    public CmdEGGetCPEModelName() {
        super(Cmd1Enum.EG_GET_CPE_MODELNAME, "InternetGatewayDevice.DeviceInfo.ModelName");
    }
}
