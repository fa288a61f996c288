/*
 * Lists WAN connection names and their interfaces from "wan show" output. parse keeps only lines
 * that contain "_" and splits each one on single spaces. It treats an underscore token as a new
 * Wan name and a later epon, veip or ppp token as that Wan's interface.
 */
package com.ralvivan.support.newonu.cmd.gather.typeBBosa;

import android.text.TextUtils;

import com.ralvivan.support.newonu.cmd.gather.Cmd;
import com.ralvivan.support.newonu.cmd.gather.ICommand;
import com.ralvivan.support.newonu.cmd.manager.CommandManager;
import com.ralvivan.support.openapi.onu.bean.Wan;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class CmdEGGetWanServiceName implements ICommand {

    @Override
    public void register(CommandManager commandManager) {
        if (commandManager != null) {
            Cmd tempCmd = new Cmd2Impl();
            tempCmd.id = Cmd1Enum.EG_GET_WAN_NAME.ordinal();
            tempCmd.name = Cmd1Enum.EG_GET_WAN_NAME.toString();
            tempCmd.attribute = 196608;
            tempCmd.waitTime = 30000;
            tempCmd.command = this;
            commandManager.register(tempCmd);
        }
    }

    @Override
    public synchronized <V> V parse(String str) throws ParseException {
        List<Wan> list = new ArrayList<>();

        if (TextUtils.isEmpty(str))
            throw new ParseException("命令没有返回", 0);

        // A reply containing "lock" or "9809" anywhere yields null rather than an empty list, so
        // callers see either null or a list.
        if (str.contains("lock") || str.contains("9809"))
            return null;

        String[] strs = str.split("\r\n");

        Wan wan = null;

        for (String s : strs) {
            if (TextUtils.isEmpty(s) || !s.contains("_") )
                continue;

            String[] sss = s.split(" ");
            for (String ss : sss) {
                if (TextUtils.isEmpty(ss))
                    continue;

                // Names are upper-cased with VOIP renamed to VOICE, so "voip_r_vid_45 ppp1" gives
                // name "VOICE_R_VID_45" and interface "ppp1". The underscore test runs first, so a
                // token like "epon0_1" also becomes a name.
                if (ss.contains("_")) { //internet_r_vid_1100_ppp
                    wan = new Wan();
                    String name = ss.trim().toUpperCase(Locale.ENGLISH);
                    wan.setName(name.replace("VOIP", "VOICE"));
                    list.add(wan);
                } else if (ss.contains("epon") || ss.contains("veip") || ss.contains("ppp")) { //ppp0
                    wan.setInterfaceName(ss.trim());
                    // break ends the scan of this line at the first interface token.
                    break;
                }
            }
        }
        return (V) list;
    }

    @Override
    public String genCmd(Object... obj) {
        return "wan show";
    }
}
