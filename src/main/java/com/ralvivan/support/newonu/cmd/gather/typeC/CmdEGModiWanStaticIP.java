package com.ralvivan.support.newonu.cmd.gather.typeC;

/**
 * Turns a WAN to the argument's net model with its static address.
 */
class CmdEGModiWanStaticIP extends WanCmd {

    CmdEGModiWanStaticIP() {
        super(Cmd1Enum.EG_MODI_WAN_STATICIP, "set", NET | ADDRESS);
    }
}
