/*
 * Switches OMCI capture on or off; the value fills the format's %s.
 */
package com.ralvivan.support.newonu.cmd.gather.typeBBosa;

/**
 * OMCI 抓包开关 (on/off)
 */
public class CmdGSetCatchOMCI extends BroadcomCmd.CliSet {
    public CmdGSetCatchOMCI() {
        super(Cmd1Enum.G_SET_CATCH_OMCI, "omci capture %s", 1);
    }
}
