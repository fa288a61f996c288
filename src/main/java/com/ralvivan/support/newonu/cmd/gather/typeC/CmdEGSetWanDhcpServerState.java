package com.ralvivan.support.newonu.cmd.gather.typeC;

/**
 * Turns DHCP serving on or off for a WAN (by index).
 */
class CmdEGSetWanDhcpServerState extends CfgSet {

    CmdEGSetWanDhcpServerState() {
        super(Cmd1Enum.EG_SET_WAN_DHCP_STATE, "Wan_Entry%s", "DhcpServer");
    }
}
