package com.ralvivan.support.newonu.cmd.gather.typeC;

import com.ralvivan.support.openapi.onu.bean.ItmsStatus;

import java.text.ParseException;

/**
 * The TR-069 client's state, "cfg show Cwmp_Entry": the last Inform and the last connection
 * request, as their enums' ordinals.
 */
class CmdEGGetEntryCwmp extends BaseCmd {

    CmdEGGetEntryCwmp() {
        super(Cmd1Enum.EG_GET_ENTRY_CWMP, 0);
    }

    @Override
    public <V> V parse(String str) throws ParseException {
        return (V) new ItmsStatus(byCode(ItmsStatus.InformState.class, field(str, "InformStatus")), null,
                byCode(ItmsStatus.ConnReqState.class, field(str, "ConnReqStatus")));
    }

    @Override
    public String genCmd(Object... obj) {
        return "cfg show Cwmp_Entry";
    }
}
