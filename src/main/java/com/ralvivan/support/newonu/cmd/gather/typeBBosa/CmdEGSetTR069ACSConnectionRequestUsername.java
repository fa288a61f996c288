/*
 * Writes the ManagementServer ConnectionRequestUsername TR-069 parameter, the name the ACS
 * presents on connection requests, through MdmSet.
 */
package com.ralvivan.support.newonu.cmd.gather.typeBBosa;

/**
 * 设置反向连接用户名
 */
public class CmdEGSetTR069ACSConnectionRequestUsername extends BroadcomCmd.MdmSet {
    public CmdEGSetTR069ACSConnectionRequestUsername() {
        super(Cmd1Enum.EG_SET_TR069ACS_CONNECTION_REQUEST_USERNAME, "InternetGatewayDevice.ManagementServer.ConnectionRequestUsername");
    }
}
