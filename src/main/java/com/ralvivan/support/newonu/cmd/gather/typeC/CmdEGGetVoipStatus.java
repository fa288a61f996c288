package com.ralvivan.support.newonu.cmd.gather.typeC;

import com.ralvivan.support.openapi.onu.bean.VoIPCommon;

/**
 * Voice line 0's state (Up, Registering, Error...): "cfg get VoIPBasic_Entry0 Status".
 */
class CmdEGGetVoipStatus extends CfgGet {

    CmdEGGetVoipStatus() {
        super(Cmd1Enum.EG_GET_VOIP_STATUS, "VoIPBasic_Entry0", "Status");
    }

    @Override
    Object convert(String value) {
        return valueOf(VoIPCommon.VoipStatus.class, value);
    }
}
