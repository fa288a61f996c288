/*
 * Asks the ONU which LAN port entry it reports and returns that name as a String. genCmd sends a
 * three-line script ("sh", "bs /b/e port" and "exit"), each line ended by CRLF. parse takes the
 * value from the first line that contains "index : lan".
 */
package com.ralvivan.support.newonu.cmd.gather.typeBBosa;

import android.text.TextUtils;

import com.ralvivan.support.newonu.cmd.gather.Cmd;
import com.ralvivan.support.newonu.cmd.gather.ICommand;
import com.ralvivan.support.newonu.cmd.manager.CommandManager;
import com.ralvivan.support.newonu.cmd.util.BaseOnuTool;

import java.text.ParseException;

public class CmdEGGetMappingLan implements ICommand {
    @Override
    public void register(CommandManager commandManager) {
        if (commandManager != null) {
            Cmd tempCmd = new Cmd2Impl();
            tempCmd.id = Cmd1Enum.EG_GET_MAPPING_LAN.ordinal();
            tempCmd.name = Cmd1Enum.EG_GET_MAPPING_LAN.toString();
            tempCmd.attribute = 196608;
            tempCmd.waitTime = 17000;
            tempCmd.command = this;
            commandManager.register(tempCmd);
        }
    }

    @Override
    public <V> V parse(String str) throws ParseException {
        // Empty output does not throw as the other parsers here do; it yields "lan0", which is
        // also the result when no line matches.
        String lan = "lan0";
        if (TextUtils.isEmpty(str))
            return (V) lan;

        String[] strs = str.split("\r\n");
        for (String s : strs) {
            if (s.contains("index : lan")) {
                lan = BaseOnuTool.getValue(s, ":").trim();
                break;
            }
        }

        return (V) lan;
    }

    @Override
    public String genCmd(Object... obj) {
        return "sh\r\nbs /b/e port\r\nexit\r\n";
    }
}
