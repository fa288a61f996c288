/*
 * Returns the captured OMCI messages as raw text, with no label parsing.
 */
package com.ralvivan.support.newonu.cmd.gather.typeBBosa;

import java.text.ParseException;

/** 取出抓到的 OMCI 报文, one message a line. */
public class CmdGPullOMCI extends BroadcomCmd {
    public CmdGPullOMCI() {
        super(Cmd1Enum.G_PULL_OMCI, SET_WAIT);
    }

    @Override
    public <V> V parse(String str) throws ParseException {
        // A null reply becomes an empty string, so callers always get a String.
        return (V) (str == null ? "" : str);
    }

    @Override
    public String genCmd(Object... obj) {
        // Any arguments are ignored.
        return "omci capture show";
    }
}
