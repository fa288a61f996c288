/*
 * Reads the ACS address from the TR-069 ManagementServer.URL parameter through MdmGet.
 */
package com.ralvivan.support.newonu.cmd.gather.typeBBosa;

/**
 * 读取 ACS 地址
 */
public class CmdEGGetTR069ACSURL extends BroadcomCmd.MdmGet {
    public CmdEGGetTR069ACSURL() {
        super(Cmd1Enum.EG_GET_TR069ACS_URL, "InternetGatewayDevice.ManagementServer.URL");
    }
}
