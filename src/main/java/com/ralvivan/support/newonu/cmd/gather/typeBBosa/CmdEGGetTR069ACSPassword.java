/*
 * Reads the ManagementServer Password TR-069 parameter, used toward the ACS, through MdmGet.
 */
package com.ralvivan.support.newonu.cmd.gather.typeBBosa;

/**
 * 读取 ACS 密码
 */
public class CmdEGGetTR069ACSPassword extends BroadcomCmd.MdmGet {
    public CmdEGGetTR069ACSPassword() {
        super(Cmd1Enum.EG_GET_TR069ACS_PASSWORD, "InternetGatewayDevice.ManagementServer.Password");
    }
}
