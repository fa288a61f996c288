package com.ralvivan.support.newonu.cmd.gather.typeC;

import com.ralvivan.support.newonu.cmd.util.BaseOnuTool;

import java.text.ParseException;

/**
 * "cfg get NODE ATTR", returning the attribute's value. A node named with %s (Wan_Entry%s) takes
 * the WAN index as its first argument.
 */
abstract class CfgGet extends BaseCmd {

    private final String node;
    final String attr;

    CfgGet(Cmd1Enum cmdEnum, String node, String attr) {
        super(cmdEnum, 0);
        this.node = node;
        this.attr = attr;
    }

    @Override
    public <V> V parse(String str) throws ParseException {
        return (V) convert(field(str, attr));
    }

    /** The value as the caller takes it; a String unless a command says otherwise. */
    Object convert(String value) {
        return value;
    }

    @Override
    public String genCmd(Object... obj) {
        return "cfg get " + node(node, obj) + " " + attr;
    }

    /** The node's name (or an action's text), with the first argument put in where it has %s. */
    static String node(String node, Object... obj) {
        if (node.contains("%s")) {
            return String.format(node, BaseOnuTool.checkParams(1, obj)[0]);
        }
        return node;
    }
}
