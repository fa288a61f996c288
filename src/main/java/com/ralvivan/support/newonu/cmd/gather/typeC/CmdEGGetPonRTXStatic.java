package com.ralvivan.support.newonu.cmd.gather.typeC;

/**
 * The PON counters as firmware built before 30 Jun 2017 gives them: "ponstat".
 */
class CmdEGGetPonRTXStatic extends PonStatGet {

    CmdEGGetPonRTXStatic() {
        super(Cmd1Enum.EG_GET_PON_RTX_STATIC, "ponstat",
                "rx bytes", "tx bytes", "rx packets", "tx packets", "rx errors", "tx errors");
    }
}
