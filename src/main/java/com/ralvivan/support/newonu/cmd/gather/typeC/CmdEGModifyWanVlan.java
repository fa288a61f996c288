package com.ralvivan.support.newonu.cmd.gather.typeC;

/**
 * Changes a WAN's VLAN and multicast VLAN.
 */
class CmdEGModifyWanVlan extends WanCmd {

    CmdEGModifyWanVlan() {
        super(Cmd1Enum.EG_MODIFY_VLAN_WAN, "set", VLAN | MULTICAST_VLAN);
    }
}
