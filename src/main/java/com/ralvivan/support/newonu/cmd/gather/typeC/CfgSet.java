package com.ralvivan.support.newonu.cmd.gather.typeC;

import com.ralvivan.support.newonu.cmd.util.BaseOnuTool;

import java.text.ParseException;

/**
 * "cfg set NODE ATTR value"; true when the ONU answers OK. The value is the first argument (a
 * Boolean is written as 1 or 0), or the second where a node named with %s takes the WAN index
 * first.
 */
abstract class CfgSet extends BaseCmd {

    private final String node;
    private final String attr;

    CfgSet(Cmd1Enum cmdEnum, String node, String attr) {
        super(cmdEnum, WRITE_WAIT);
        this.node = node;
        this.attr = attr;
    }

    @Override
    public <V> V parse(String str) throws ParseException {
        return (V) ok(str);
    }

    /** The text written for the value argument; by default the argument itself. */
    String value(Object arg) {
        if (arg instanceof Boolean) {
            return flag((Boolean) arg);
        }
        return arg == null ? "" : arg.toString();
    }

    @Override
    public String genCmd(Object... obj) {
        int n = node.contains("%s") ? 2 : 1;
        Object[] objs = BaseOnuTool.checkParams(n, obj);
        return "cfg set " + CfgGet.node(node, objs) + " " + attr + " " + value(objs[n - 1]);
    }
}
