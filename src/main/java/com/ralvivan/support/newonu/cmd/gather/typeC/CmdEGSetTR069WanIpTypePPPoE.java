package com.ralvivan.support.newonu.cmd.gather.typeC;

/**
 * Rewrites the TR-069 WAN at the argument's index with the argument's net model (PPPoE account or address) and VLANs.
 */
class CmdEGSetTR069WanIpTypePPPoE extends WanCmd {

    CmdEGSetTR069WanIpTypePPPoE() {
        super(Cmd1Enum.EG_MODIFY_TR069_WAN, "set", SERVICE | NET | VLAN | MULTICAST_VLAN | CREDENTIALS);
    }
}
