/*
 * Reads the ManagementServer Username TR-069 parameter, used toward the ACS, through MdmGet.
 */
package com.ralvivan.support.newonu.cmd.gather.typeBBosa;

/**
 * 读取 ACS 用户名
 */
public class CmdEGGetTR069ACSUsername extends BroadcomCmd.MdmGet {
    public CmdEGGetTR069ACSUsername() {
        super(Cmd1Enum.EG_GET_TR069ACS_USERNAME, "InternetGatewayDevice.ManagementServer.Username");
    }
}
