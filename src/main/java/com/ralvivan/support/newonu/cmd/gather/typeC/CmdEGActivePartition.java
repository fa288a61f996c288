package com.ralvivan.support.newonu.cmd.gather.typeC;

import com.ralvivan.support.newonu.cmd.util.BaseOnuTool;
import com.ralvivan.support.openapi.onu.OnuConst;

import java.text.ParseException;

/**
 * Activates the firmware partition of a PON type, "partition GPON" or "partition EPON"; it runs
 * from the next reset.
 */
class CmdEGActivePartition extends BaseCmd {

    CmdEGActivePartition() {
        super(Cmd1Enum.EG_ACTIVE_PARTITION, WRITE_WAIT);
    }

    @Override
    public <V> V parse(String str) throws ParseException {
        return (V) ok(str);
    }

    @Override
    public String genCmd(Object... obj) {
        OnuConst.PonType type = (OnuConst.PonType) BaseOnuTool.checkParams(1, obj)[0];
        return "partition " + type.name();
    }
}
