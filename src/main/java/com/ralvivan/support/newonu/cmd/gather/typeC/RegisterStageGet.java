package com.ralvivan.support.newonu.cmd.gather.typeC;

import com.ralvivan.support.openapi.onu.bean.AcsRegStatus;

import java.text.ParseException;

/**
 * One stage of the registration, "cfg get deviceAccount_Entry ATTR": the ONU reports the stage's
 * state as the REGISTER_STATE name after REGISTER_ and the stage's prefix, in lower case ("ok",
 * "fail_auth_loid_conflict"; empty while the stage runs).
 */
abstract class RegisterStageGet extends CfgGet {

    private final String prefix;

    RegisterStageGet(Cmd1Enum cmdEnum, String attr, String prefix) {
        super(cmdEnum, "deviceAccount_Entry", attr);
        this.prefix = prefix;
    }

    @Override
    public <V> V parse(String str) throws ParseException {
        String state = field(str, attr);
        String name = "REGISTER";
        for (String part : new String[]{prefix, state.toUpperCase()}) {
            name += part.isEmpty() ? "" : "_" + part;
        }
        AcsRegStatus.REGISTER_STATE registerState = valueOf(AcsRegStatus.REGISTER_STATE.class, name);
        if (registerState == null)
            throw new ParseException("不认识的注册状态 " + state, 0);
        return (V) new AcsRegStatus.RegisterProcess(registerState);
    }
}
