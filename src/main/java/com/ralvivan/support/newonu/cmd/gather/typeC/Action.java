package com.ralvivan.support.newonu.cmd.gather.typeC;

import java.text.ParseException;

/**
 * A command sent as fixed text ("reboot", "cfg save", "cfg commit NODE"...), or with its first
 * argument put in where the text has %s ("partition %s"); true when the ONU answers OK. Other
 * arguments are not used.
 */
abstract class Action extends BaseCmd {

    private final String text;

    Action(Cmd1Enum cmdEnum, int waitTime, String text) {
        super(cmdEnum, waitTime);
        this.text = text;
    }

    @Override
    public <V> V parse(String str) throws ParseException {
        return (V) ok(str);
    }

    @Override
    public String genCmd(Object... obj) {
        return CfgGet.node(text, obj);
    }
}
