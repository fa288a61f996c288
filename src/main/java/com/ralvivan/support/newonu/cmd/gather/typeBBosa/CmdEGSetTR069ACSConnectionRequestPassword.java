/*
 * Sets the TR-069 ACS connection-request password through "mdm setpv" on
 * InternetGatewayDevice.ManagementServer.ConnectionRequestPassword. parse passes the reply to
 * BroadcomTool.retEmptyParse.
 */
package com.ralvivan.support.newonu.cmd.gather.typeBBosa;

import com.ralvivan.support.newonu.cmd.gather.Cmd;
import com.ralvivan.support.newonu.cmd.gather.ICommand;
import com.ralvivan.support.newonu.cmd.manager.CommandManager;
import com.ralvivan.support.newonu.cmd.util.BaseOnuTool;

import java.text.ParseException;

public class CmdEGSetTR069ACSConnectionRequestPassword implements ICommand {

    public static final String TAG = CmdEGSetTR069ACSConnectionRequestPassword.class.getSimpleName();

    @Override
    public void register(CommandManager commandManager) {
        if (null != commandManager) {
            Cmd tempCmd = new Cmd2Impl();
            tempCmd.id = Cmd1Enum.EG_SET_TR069ACS_CONNECTION_REQUEST_PASSWORD.ordinal();
            tempCmd.name = Cmd1Enum.EG_SET_TR069ACS_CONNECTION_REQUEST_PASSWORD.toString();
            tempCmd.attribute = 196608;
            tempCmd.waitTime = BroadcomCmd.SET_WAIT;
            tempCmd.command = this;
            commandManager.register(tempCmd);
        }
    }

    @Override
    public String genCmd(Object... params) {
        Object[] objs = BaseOnuTool.checkParams(1, params);
        // One String argument is required, and checkParams is asked for a count of one.
        String password = (String) objs[0];
        // A password containing "itms" becomes "itms"; otherwise one containing "rms" becomes
        // "rms", and other values pass through unchanged. "itms" is tested first, so "rms_itms"
        // becomes "itms" and "rms2" becomes "rms".
        if (password.contains("itms")) {
            password = "itms";
        } else if (password.contains("rms")) {
            password = "rms";
        }
        return String.format("mdm setpv InternetGatewayDevice.ManagementServer.ConnectionRequestPassword %s", password);
    }

    @Override
    public <V> V parse(String str) throws ParseException {
        return BroadcomTool.retEmptyParse(str);
    }
}
