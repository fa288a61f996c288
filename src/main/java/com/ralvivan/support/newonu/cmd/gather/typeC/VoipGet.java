package com.ralvivan.support.newonu.cmd.gather.typeC;

import com.ralvivan.support.openapi.onu.bean.VoIP;

import java.text.ParseException;
import java.util.Map;

/**
 * "cfg show NODE" of a voice node, read into a VoIP: only the members that node holds are set.
 */
abstract class VoipGet extends BaseCmd {

    private final String node;

    VoipGet(Cmd1Enum cmdEnum, String node) {
        super(cmdEnum, 0);
        this.node = node;
    }

    @Override
    public <V> V parse(String str) throws ParseException {
        Map<String, String> fields = fields(str);
        VoIP voIP = new VoIP();
        for (VoipAttr attr : VoipAttr.values()) {
            String value = fields.get(attr.name());
            if (attr.node.equals(node) && value != null) {
                attr.setter.accept(voIP, value);
            }
        }
        return (V) voIP;
    }

    @Override
    public String genCmd(Object... obj) {
        return "cfg show " + node;
    }
}
