/*
 * Builds the command that sets the ONU's base MAC address. genCmd takes one String MAC, converts
 * it with BroadcomTool.parseEponMac and formats it as "addr <mac>". parse hands the reply to
 * BroadcomTool.retStandardParse. register files it under EG_SET_BASE_MAC with BroadcomCmd.SET_WAIT
 * as its wait time.
 */
package com.ralvivan.support.newonu.cmd.gather.typeBBosa;

import com.ralvivan.support.newonu.cmd.gather.Cmd;
import com.ralvivan.support.newonu.cmd.gather.ICommand;
import com.ralvivan.support.newonu.cmd.manager.CommandManager;
import com.ralvivan.support.newonu.cmd.util.BaseOnuTool;

import java.text.ParseException;

public class CmdEGSetBaseMac implements ICommand {

    private static final String TAG = CmdEGSetBaseMac.class.getSimpleName();

    @Override
    public void register(CommandManager commandManager) {
        if (commandManager != null) {
            Cmd tempCmd = new Cmd2Impl();
            tempCmd.id = Cmd1Enum.EG_SET_BASE_MAC.ordinal();
            tempCmd.name = Cmd1Enum.EG_SET_BASE_MAC.toString();
            tempCmd.attribute = 196608;
            tempCmd.waitTime = BroadcomCmd.SET_WAIT;
            tempCmd.command = this;
            commandManager.register(tempCmd);
        }
    }

    @Override
    public <V> V parse(String str) throws ParseException {
        return BroadcomTool.retStandardParse(str);
    }

    @Override
    public String genCmd(Object... obj) {
        // checkParams is asked for exactly one argument; the first must be a String, or the cast
        // throws ClassCastException.
        Object[] objs = BaseOnuTool.checkParams(1, obj);
        String mac = (String) objs[0];
        String base_mac = BroadcomTool.parseEponMac(mac);
        String cmd = String.format("addr %s", base_mac);
        return cmd;
    }
}
