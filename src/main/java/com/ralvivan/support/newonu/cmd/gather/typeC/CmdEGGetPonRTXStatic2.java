package com.ralvivan.support.newonu.cmd.gather.typeC;

/**
 * The PON counters as firmware built from 30 Jun 2017 on keeps them: "cfg show XPON_Stats".
 */
class CmdEGGetPonRTXStatic2 extends PonStatGet {

    CmdEGGetPonRTXStatic2() {
        super(Cmd1Enum.EG_GET_PON_RTX_STATIC2, "cfg show XPON_Stats",
                "RxBytes", "TxBytes", "RxPackets", "TxPackets", "RxErrors", "TxErrors");
    }
}
