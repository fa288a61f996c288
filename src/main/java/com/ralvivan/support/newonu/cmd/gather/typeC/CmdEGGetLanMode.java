/*
 * Sends "wan lanmode" and splits the reply into records, one RawWan per record.
 */
package com.ralvivan.support.newonu.cmd.gather.typeC;

import com.ralvivan.support.newonu.beans.RawWan;
import com.ralvivan.support.openapi.onu.bean.Wan;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Reads the LAN-mode table, "wan lanmode": each WAN's node (its index) and service.
 */
class CmdEGGetLanMode extends BaseCmd {

    CmdEGGetLanMode() {
        // Waits 30000, longer than the 17000 of WRITE_WAIT.
        super(Cmd1Enum.EG_GET_LANMODE, 30000);
    }

    @Override
    public <V> V parse(String str) throws ParseException {
        List<RawWan> list = new ArrayList<>();
        // Each record opens at a "node:" line; "ATTR: value" lines before the first one are
        // dropped, and an unknown or missing servicemode gives null.
        for (Map<String, String> record : records(str, "node")) {
            list.add(new RawWan(record.get("node"), valueOf(Wan.ServiceModel.class, record.get("servicemode"))));
        }
        return (V) list;
    }

    @Override
    public String genCmd(Object... obj) {
        return "wan lanmode";
    }
}
