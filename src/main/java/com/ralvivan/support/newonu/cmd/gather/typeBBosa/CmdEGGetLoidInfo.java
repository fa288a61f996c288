/*
 * Reads the LOID and its password from the ONU. genCmd always yields "loid show", and parse scans
 * the reply for "LOID:" and "Password:" lines and wraps both values in a LoidAuthInfo. register
 * files it under EG_GET_LOID_INFO.
 */
package com.ralvivan.support.newonu.cmd.gather.typeBBosa;

import android.text.TextUtils;

import com.ralvivan.support.newonu.cmd.gather.Cmd;
import com.ralvivan.support.newonu.cmd.gather.ICommand;
import com.ralvivan.support.newonu.cmd.manager.CommandManager;
import com.ralvivan.support.newonu.cmd.util.BaseOnuTool;
import com.ralvivan.support.openapi.onu.bean.LoidAuthInfo;
import com.ralvivan.support.util.SenterLog;

import java.text.ParseException;

public class CmdEGGetLoidInfo implements ICommand {
    private static final String TAG = CmdEGGetLoidInfo.class.getSimpleName();

    @Override
    public void register(CommandManager commandManager) {
        if (commandManager != null) {
            Cmd tempCmd = new Cmd2Impl();
            tempCmd.id = Cmd1Enum.EG_GET_LOID_INFO.ordinal();
            tempCmd.name = Cmd1Enum.EG_GET_LOID_INFO.toString();
            tempCmd.attribute = 196608;
            tempCmd.command = this;
            commandManager.register(tempCmd);
        }
    }

    @Override
    public <V> V parse(String str) throws ParseException {
        if (TextUtils.isEmpty(str))
            throw new ParseException("命令没有返回", 0);

        // The whole raw reply, password line included, goes to the debug log.
        SenterLog.d(TAG, str);
        String loid = null;
        String password = null;
        String[] strs = str.split("\r\n");
        if (strs.length > 0) {
            // A later matching line overwrites an earlier one, and a missing line leaves that
            // field null, so LoidAuthInfo may get null for either value or both. "LOID:" is tested
            // first, so a line holding both keys only sets the loid.
            for (String s : strs) {
                if (s.contains("LOID:")) {
                    loid = BaseOnuTool.getValue(s, ":");
                } else if (s.contains("Password:")) {
                    password = BaseOnuTool.getValue(s, ":");
                }
            }
        }

        return (V) new LoidAuthInfo(loid, password);
    }

    @Override
    public String genCmd(Object... obj) {
        return "loid show";
    }
}
