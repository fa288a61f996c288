/*
 * Writes the ManagementServer Username TR-069 parameter, used toward the ACS, through MdmSet.
 */
package com.ralvivan.support.newonu.cmd.gather.typeBBosa;

/**
 * 设置 ACS 用户名
 */
public class CmdEGSetTR069ACSUsername extends BroadcomCmd.MdmSet {
    public CmdEGSetTR069ACSUsername() {
        super(Cmd1Enum.EG_SET_TR069ACS_USERNAME, "InternetGatewayDevice.ManagementServer.Username");
    }
}
