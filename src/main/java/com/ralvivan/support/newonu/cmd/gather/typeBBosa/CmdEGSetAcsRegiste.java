/*
 * Starts zero-config ITMS registration with a LOID and an optional password.
 */
package com.ralvivan.support.newonu.cmd.gather.typeBBosa;

import android.text.TextUtils;

import com.ralvivan.support.newonu.cmd.util.BaseOnuTool;
import com.ralvivan.support.openapi.onu.bean.LoidAuthInfo;

import java.text.ParseException;

/** 发起零配置注册: "register --loid L [--password P]". */
public class CmdEGSetAcsRegiste extends BroadcomCmd {
    public CmdEGSetAcsRegiste() {
        super(Cmd1Enum.EG_SET_ACS_REGISTER, SET_WAIT);
    }

    @Override
    public <V> V parse(String str) throws ParseException {
        // True unless some line, trimmed, starts with "error" or "fail" in any case; null is true.
        return BroadcomTool.retStandardParse(str);
    }

    @Override
    public String genCmd(Object... obj) {
        LoidAuthInfo info = (LoidAuthInfo) BaseOnuTool.checkParams(1, obj)[0];
        String cmd = "register --loid " + info.getLoid();
        // A null or empty password is left out, e.g. "register --loid abc".
        return TextUtils.isEmpty(info.getPassword()) ? cmd : cmd + " --password " + info.getPassword();
    }
}
