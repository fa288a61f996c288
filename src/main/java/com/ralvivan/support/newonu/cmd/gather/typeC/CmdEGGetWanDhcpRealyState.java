package com.ralvivan.support.newonu.cmd.gather.typeC;

/**
 * Whether the WAN (by index) relays DHCP.
 */
class CmdEGGetWanDhcpRealyState extends FlagGet {

    CmdEGGetWanDhcpRealyState() {
        super(Cmd1Enum.EG_GET_WAN_DHCP_REALY_STATE, "Wan_Entry%s", "DhcpRelay");
    }
}
