/*
 * Sends "cfg show Cwmp_Entry", the node CmdEGGetEntryCwmp also reads, and builds a Tr069Config
 * from five of its attributes.
 */
package com.ralvivan.support.newonu.cmd.gather.typeC;

import com.ralvivan.support.openapi.onu.bean.Tr069Config;

import java.text.ParseException;
import java.util.Map;

/**
 * The TR-069 ACS settings: "cfg show Cwmp_Entry".
 */
class CmdEGGetItmsConfig extends BaseCmd {

    CmdEGGetItmsConfig() {
        super(Cmd1Enum.EG_GET_ITMSCONFIG, 0);
    }

    @Override
    public <V> V parse(String str) throws ParseException {
        Map<String, String> fields = fields(str);
        // Arguments go in URL, username, password, then connection request username and password
        // order; absent ones are null.
        return (V) new Tr069Config(fields.get("URL"), fields.get("Username"), fields.get("Password"),
                fields.get("ConnectionRequestUsername"), fields.get("ConnectionRequestPassword"));
    }

    @Override
    public String genCmd(Object... obj) {
        return "cfg show Cwmp_Entry";
    }
}
