/*
 * Reads EPON registration status and LLID from one "epon status" reply.
 */
package com.ralvivan.support.newonu.cmd.gather.typeBBosa;

import com.ralvivan.support.openapi.onu.bean.EponAuthStatus;

import java.text.ParseException;

/** EPON 注册状态: "Register Status: registered" and "LLID: 1". */
public class CmdEGetEponReg extends BroadcomCmd.LabelGet {
    public CmdEGetEponReg() {
        super(Cmd1Enum.E_GET_EPON_REG, "epon status", "Register Status");
    }

    @Override
    public <V> V parse(String str) throws ParseException {
        String reg = super.parse(str);
        // LLID comes from the same reply; a reply without an "LLID:" line throws ParseException,
        // not a partial status.
        return (V) new EponAuthStatus(reg, BroadcomTool.labelValue(str, "LLID"));
    }
}
