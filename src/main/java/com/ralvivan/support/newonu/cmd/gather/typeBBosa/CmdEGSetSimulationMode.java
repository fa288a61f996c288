/*
 * Switches the ONU test mode used for simulation. genCmd maps one OnuConst.SimulationMode to a
 * "testmode" command, and parse passes the reply to BroadcomTool.retEmptyParse. register files it
 * under EG_SET_SIMULATION_MODE with SET_WAIT.
 */
package com.ralvivan.support.newonu.cmd.gather.typeBBosa;

import com.ralvivan.support.newonu.cmd.gather.Cmd;
import com.ralvivan.support.newonu.cmd.gather.ICommand;
import com.ralvivan.support.newonu.cmd.manager.CommandManager;
import com.ralvivan.support.newonu.cmd.util.BaseOnuTool;
import com.ralvivan.support.openapi.onu.OnuConst;

import java.text.ParseException;

public class CmdEGSetSimulationMode implements ICommand {
    private static final String TAG = CmdEGSetSimulationMode.class.getSimpleName();

    @Override
    public void register(CommandManager commandManager) {
        if (commandManager != null) {
            Cmd tempCmd = new Cmd2Impl();
            tempCmd.id = Cmd1Enum.EG_SET_SIMULATION_MODE.ordinal();
            tempCmd.name = Cmd1Enum.EG_SET_SIMULATION_MODE.toString();
            tempCmd.attribute = 196608;
            tempCmd.waitTime = BroadcomCmd.SET_WAIT;
            tempCmd.command = this;
            commandManager.register(tempCmd);
        }
    }

    @Override
    public <V> V parse(String str) throws ParseException {
        return BroadcomTool.retEmptyParse(str);
    }

    @Override
    public String genCmd(Object... obj) {
        Object[] objs = BaseOnuTool.checkParams(1, obj);
        // The single argument must be a SimulationMode; a null value makes the switch throw
        // NullPointerException.
        OnuConst.SimulationMode simulationMode = (OnuConst.SimulationMode) objs[0];
//        testmode 0  // internet
//        testmode 1	// IPTV
        String cmd;
        // Only IPTV selects testmode 1; INTERNET, NONE and UNKNOWN all give testmode 0. Any other
        // constant in the enum reaches default and throws a RuntimeException.
        switch (simulationMode) {
            case INTERNET:
                cmd = "testmode 0";
                break;
            case IPTV:
                cmd = "testmode 1";
                break;
            case NONE:
            case UNKNOWN:
                cmd = "testmode 0";
                break;
            default:
                throw new RuntimeException();
        }
        return cmd;
    }
}
