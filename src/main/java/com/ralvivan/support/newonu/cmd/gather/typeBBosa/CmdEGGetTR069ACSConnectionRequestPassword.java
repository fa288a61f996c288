/*
 * Reads the ManagementServer ConnectionRequestPassword TR-069 parameter, which the ACS uses for
 * reverse connection requests, through MdmGet.
 */
package com.ralvivan.support.newonu.cmd.gather.typeBBosa;

/**
 * 读取反向连接密码
 */
public class CmdEGGetTR069ACSConnectionRequestPassword extends BroadcomCmd.MdmGet {
    public CmdEGGetTR069ACSConnectionRequestPassword() {
        super(Cmd1Enum.EG_GET_TR069ACS_CONNECTION_REQUEST_PASSWORD, "InternetGatewayDevice.ManagementServer.ConnectionRequestPassword");
    }
}
