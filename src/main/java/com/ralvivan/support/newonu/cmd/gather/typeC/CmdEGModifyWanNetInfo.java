package com.ralvivan.support.newonu.cmd.gather.typeC;

/**
 * Changes a WAN's static address, gateway and DNS servers.
 */
class CmdEGModifyWanNetInfo extends WanCmd {

    CmdEGModifyWanNetInfo() {
        super(Cmd1Enum.EG_MODIFY_NET_INFO_WAN, "set", ADDRESS);
    }
}
