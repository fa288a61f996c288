package com.ralvivan.support.newonu.cmd.gather.typeBBosa;

import com.ralvivan.support.openapi.onu.bean.LoidAuthStatus;

import java.text.ParseException;

/**
 * LOID 认证状态 (融合 PON): "Auth Status: N", N the code of LoidAuthStatus.AuthStatus; an
 * unknown code is FAIL.
 */
public class CmdEGGetLoidAuth extends BroadcomCmd.LabelGet {
    public CmdEGGetLoidAuth() {
        this(Cmd1Enum.EG_GET_LOID_AUTH, "loid auth");
    }

    CmdEGGetLoidAuth(Cmd1Enum id, String text) {
        super(id, text, "Auth Status");
    }

    @Override
    public <V> V parse(String str) throws ParseException {
        String code = super.parse(str);
        return (V) new LoidAuthStatus(BroadcomTool.code(code, LoidAuthStatus.AuthStatus.values(),
                LoidAuthStatus.AuthStatus.FAIL));
    }
}
