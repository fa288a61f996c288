package com.ralvivan.support.newonu.cmd.gather.typeC;

/**
 * Changes a WAN's PPPoE account.
 */
class CmdEGModifyWanPPPoE extends WanCmd {

    CmdEGModifyWanPPPoE() {
        super(Cmd1Enum.EG_MODIFY_PPPOE_WAN, "set", PPPOE);
    }
}
