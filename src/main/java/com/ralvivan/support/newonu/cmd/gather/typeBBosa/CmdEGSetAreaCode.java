/*
 * Sets operator and area code, filling the two-slot "areacode %s %s" template from one
 * AreaCodeInfo.
 */
package com.ralvivan.support.newonu.cmd.gather.typeBBosa;

import com.ralvivan.support.newonu.cmd.util.BaseOnuTool;
import com.ralvivan.support.openapi.onu.bean.AreaCodeInfo;

/** 设置区域码: "areacode OPERATOR AREA". */
public class CmdEGSetAreaCode extends BroadcomCmd.CliSet {
    public CmdEGSetAreaCode() {
        super(Cmd1Enum.EG_SET_AREA_CODE, "areacode %s %s", 2);
    }

    @Override
    public String genCmd(Object... obj) {
        AreaCodeInfo info = (AreaCodeInfo) BaseOnuTool.checkParams(1, obj)[0];
        // getOperator comes first and getAreaCode second, matching the template's slot order.
        return super.genCmd(info.getOperator(), info.getAreaCode());
    }
}
