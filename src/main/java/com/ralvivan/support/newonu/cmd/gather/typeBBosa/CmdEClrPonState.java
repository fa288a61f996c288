/*
 * Clears the PON counters with "pon stat --clear", a template with no slots.
 */
package com.ralvivan.support.newonu.cmd.gather.typeBBosa;

/**
 * 清除 PON 统计
 */
public class CmdEClrPonState extends BroadcomCmd.CliSet {
    public CmdEClrPonState() {
        super(Cmd1Enum.E_CLR_PON_STATE, "pon stat --clear", 0);
    }
}
