/*
 * Writes the ACS address into the TR-069 ManagementServer.URL parameter through MdmSet.
 */
package com.ralvivan.support.newonu.cmd.gather.typeBBosa;

/**
 * 设置 ACS 地址
 */
public class CmdEGSetTR069ACSURL extends BroadcomCmd.MdmSet {
    public CmdEGSetTR069ACSURL() {
        super(Cmd1Enum.EG_SET_TR069ACS_URL, "InternetGatewayDevice.ManagementServer.URL");
    }
}
