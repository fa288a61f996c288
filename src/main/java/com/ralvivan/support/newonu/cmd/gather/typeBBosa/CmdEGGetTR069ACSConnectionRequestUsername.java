/*
 * Reads the ManagementServer ConnectionRequestUsername TR-069 parameter, the name the ACS presents
 * on connection requests, through MdmGet.
 */
package com.ralvivan.support.newonu.cmd.gather.typeBBosa;

/**
 * 读取反向连接用户名
 */
public class CmdEGGetTR069ACSConnectionRequestUsername extends BroadcomCmd.MdmGet {
    public CmdEGGetTR069ACSConnectionRequestUsername() {
        super(Cmd1Enum.EG_GET_TR069ACS_CONNECTION_REQUEST_USERNAME, "InternetGatewayDevice.ManagementServer.ConnectionRequestUsername");
    }
}
