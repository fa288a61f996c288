package com.ralvivan.support.newonu.cmd.gather.typeC;

/**
 * Turns a WAN to the argument's net model with its PPPoE account.
 */
class CmdEGModiWanPPPoE extends WanCmd {

    CmdEGModiWanPPPoE() {
        super(Cmd1Enum.EG_MODI_WAN_PPPOE, "set", NET | PPPOE);
    }
}
