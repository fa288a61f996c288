/*
 * Builds a GponAuthStatus from one registration reply, taking the state through the inherited
 * parse and the ONU id and auth state through BroadcomTool.labelValue on the same text.
 */
package com.ralvivan.support.newonu.cmd.gather.typeBBosa;

import com.ralvivan.support.openapi.onu.bean.GponAuthStatus;

import java.text.ParseException;

/** GPON 注册状态: "ONU ID: 1", "ONU State: O5", "Auth State: success". */
public class CmdGGetGponReg extends BroadcomCmd.LabelGet {
    public CmdGGetGponReg() {
        super(Cmd1Enum.G_GET_GPON_REG, "gpon status", "ONU State");
    }

    @Override
    public <V> V parse(String str) throws ParseException {
        GponAuthStatus status = new GponAuthStatus();
        // The cast expects the inherited parse to yield a String for the "ONU State" label.
        status.setRegStatus((String) super.parse(str));
        status.setPonId(BroadcomTool.labelValue(str, "ONU ID"));
        status.setRegisterAuthState(BroadcomTool.labelValue(str, "Auth State"));
        return (V) status;
    }
}
