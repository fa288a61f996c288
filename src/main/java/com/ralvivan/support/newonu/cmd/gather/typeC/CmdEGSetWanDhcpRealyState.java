package com.ralvivan.support.newonu.cmd.gather.typeC;

/**
 * Turns DHCP relay on or off for a WAN (by index).
 */
class CmdEGSetWanDhcpRealyState extends CfgSet {

    CmdEGSetWanDhcpRealyState() {
        super(Cmd1Enum.EG_SET_WAN_DHCP_REALY_STATE, "Wan_Entry%s", "DhcpRelay");
    }
}
