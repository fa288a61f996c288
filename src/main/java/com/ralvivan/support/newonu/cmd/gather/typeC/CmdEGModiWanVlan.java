package com.ralvivan.support.newonu.cmd.gather.typeC;

/**
 * Changes a WAN's own VLAN only.
 */
class CmdEGModiWanVlan extends WanCmd {

    CmdEGModiWanVlan() {
        super(Cmd1Enum.EG_MODI_WAN_VLAN, "set", VLAN);
    }
}
