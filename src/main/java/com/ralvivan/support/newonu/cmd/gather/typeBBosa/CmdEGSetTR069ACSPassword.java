/*
 * Writes the ManagementServer Password TR-069 parameter, used toward the ACS, through MdmSet.
 */
package com.ralvivan.support.newonu.cmd.gather.typeBBosa;

/**
 * 设置 ACS 密码
 */
public class CmdEGSetTR069ACSPassword extends BroadcomCmd.MdmSet {
    public CmdEGSetTR069ACSPassword() {
        super(Cmd1Enum.EG_SET_TR069ACS_PASSWORD, "InternetGatewayDevice.ManagementServer.Password");
    }
}
