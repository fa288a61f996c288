package com.ralvivan.support.newonu.cmd.gather.typeBBosa;

import java.text.ParseException;

/** 心跳: the CLI echoes the word back while the session lives. */
public class CmdEGHeartbeat extends BroadcomCmd {
    public CmdEGHeartbeat() {
        super(Cmd1Enum.EG_HEARTBEAT, 0);
    }

    @Override
    public <V> V parse(String str) throws ParseException {
        return (V) Boolean.valueOf(str != null && str.contains("heartbeat"));
    }

    @Override
    public String genCmd(Object... obj) {
        return "echo heartbeat";
    }
}
