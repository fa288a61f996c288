package com.ralvivan.support.newonu.cmd.gather.typeC;

/**
 * Creates a WAN; the ONU gives it the next free index.
 */
class CmdEGCreateWan extends WanCmd {

    CmdEGCreateWan() {
        super(Cmd1Enum.EG_CREATE_WAN, "add", SERVICE | NET | VLAN | MULTICAST_VLAN | CREDENTIALS);
    }
}
