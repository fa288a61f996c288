package com.ralvivan.support.newonu.cmd.gather.typeC;

/**
 * The T-CONTs in use.
 */
class CmdEGGetTCONTS extends CfgGet {

    CmdEGGetTCONTS() {
        super(Cmd1Enum.EG_GET_TCONTS, "GPON_ONU", "TConts");
    }
}
