/*
 * Reads WANDevice.1's WANAccessType TR-069 parameter, the uplink type (EPON or GPON), through
 * MdmGet.
 */
package com.ralvivan.support.newonu.cmd.gather.typeBBosa;

/**
 * 读取上行接入方式 (EPON/GPON)
 */
public class CmdEGGetTAccessType extends BroadcomCmd.MdmGet {
    public CmdEGGetTAccessType() {
        super(Cmd1Enum.EG_GET_TACCESS_TYPE, "InternetGatewayDevice.WANDevice.1.WANCommonInterfaceConfig.WANAccessType");
    }
}
