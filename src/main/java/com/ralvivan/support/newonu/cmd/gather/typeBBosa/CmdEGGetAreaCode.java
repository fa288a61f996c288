/*
 * Reads the operator and area code from one "areacode" reply into an AreaCodeInfo.
 */
package com.ralvivan.support.newonu.cmd.gather.typeBBosa;

import com.ralvivan.support.openapi.onu.bean.AreaCodeInfo;

import java.text.ParseException;

/** 读取区域码: "Operator: CMCC" and "Area Code: Common". */
public class CmdEGGetAreaCode extends BroadcomCmd.LabelGet {
    public CmdEGGetAreaCode() {
        super(Cmd1Enum.EG_GET_AREA_CODE, "areacode", "Operator");
    }

    @Override
    public <V> V parse(String str) throws ParseException {
        // The "Operator" value; an empty reply or one with an error line already throws here.
        String operator = super.parse(str);
        String area = BroadcomTool.labelValue(str, "Area Code");
        try {
            // Both values must equal an enum constant's name exactly, e.g. "CMCC" and "Common".
            return (V) new AreaCodeInfo(AreaCodeInfo.Operator.valueOf(operator), AreaCodeInfo.AreaCode.valueOf(area));
        } catch (IllegalArgumentException e) {
            throw new ParseException("unknown area code " + operator + " " + area, 0);
        }
    }
}
