package com.ralvivan.support.newonu.cmd.gather.typeC;

import com.ralvivan.support.openapi.onu.bean.AreaCodeInfo;

/**
 * The operator the firmware is built for: "cfg get DeviceInfo Operator"; null for another one.
 */
class CmdEGGetOperator extends CfgGet {

    CmdEGGetOperator() {
        super(Cmd1Enum.EG_GET_OPERATOR, "DeviceInfo", "Operator");
    }

    @Override
    Object convert(String value) {
        return valueOf(AreaCodeInfo.Operator.class, value);
    }
}
