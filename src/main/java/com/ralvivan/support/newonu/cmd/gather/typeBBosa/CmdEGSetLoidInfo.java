/*
 * Writes the LOID and an optional password to the ONU. genCmd takes one LoidAuthInfo and builds a
 * "loid --loid" command, and parse hands the reply to BroadcomTool.retStandardParse. register
 * files it under EG_SET_LOID_PWD with the shared SET_WAIT wait time.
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

public class CmdEGSetLoidInfo implements ICommand {

    private static final String TAG = CmdEGSetLoidInfo.class.getSimpleName();

    @Override
    public void register(CommandManager commandManager) {
        if (commandManager != null) {
            Cmd tempCmd = new Cmd2Impl();
            tempCmd.id = Cmd1Enum.EG_SET_LOID_PWD.ordinal();
            tempCmd.name = Cmd1Enum.EG_SET_LOID_PWD.toString();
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
        Object[] objs = BaseOnuTool.checkParams(1, obj);
        LoidAuthInfo loidAuthInfo = (LoidAuthInfo) objs[0];
        String loid = loidAuthInfo.getLoid();
        String password = loidAuthInfo.getPassword();
        // An empty or null loid is logged and raised as a RuntimeException, so no command is
        // produced without it.
        if (TextUtils.isEmpty(loid)) {
            SenterLog.e(TAG, "没有找到设置的loid参数值");
            throw new RuntimeException("没有找到设置的loid参数值");
        }

        String cmd;
        // The password flag is dropped when the password is empty. Loid "L1" alone gives "loid
        // --loid L1", and with password "p1" it gives "loid --loid L1 --password p1"; both values
        // are inserted verbatim.
        if (TextUtils.isEmpty(password)) {
            cmd = String.format("loid --loid %s", loid);
        } else {
            cmd = String.format("loid --loid %s --password %s", loid, password);
        }

        return cmd;
    }
}
