package com.ralvivan.support.newonu.cmd.gather.typeC;

import com.ralvivan.support.openapi.onu.bean.VoIP;

/**
 * Writes one setting of the VoIP argument to its node: "cfg set NODE ATTR value".
 */
abstract class VoipSet extends CfgSet {

    private final VoipAttr attr;

    VoipSet(Cmd1Enum cmdEnum, VoipAttr attr) {
        super(cmdEnum, attr.node, attr.name());
        this.attr = attr;
    }

    @Override
    String value(Object arg) {
        String value = attr.getter.apply((VoIP) arg);
        return value == null ? "" : value;
    }
}
