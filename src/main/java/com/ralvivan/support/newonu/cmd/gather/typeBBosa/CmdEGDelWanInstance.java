/*
 * Deletes the WAN of one service, reporting a Wan.ErrorNO the way CmdEGCreateWan does.
 */
package com.ralvivan.support.newonu.cmd.gather.typeBBosa;

import com.ralvivan.support.newonu.cmd.util.BaseOnuTool;
import com.ralvivan.support.openapi.onu.bean.Wan;

import java.text.ParseException;

/** 删除 WAN 连接: "ctwan del servicemode INTERNET" removes the WAN of that service. */
public class CmdEGDelWanInstance extends BroadcomCmd {
    public CmdEGDelWanInstance() {
        super(Cmd1Enum.EG_DEL_WAN, SET_WAIT);
    }

    @Override
    public <V> V parse(String str) throws ParseException {
        // Replies whose lines never start with error or fail, null included, give SUCCESS;
        // unmatched errors give FAIL.
        return (V) CmdEGCreateWan.errorNo(str, Wan.ErrorNO.FAIL);
    }

    @Override
    public String genCmd(Object... obj) {
        Wan wan = (Wan) BaseOnuTool.checkParams(1, obj)[0];
        // IPTV and OTHER both map to "Other", e.g. "ctwan del servicemode Other".
        return "ctwan del servicemode " + CmdEGCreateWan.serviceMode(wan);
    }
}
