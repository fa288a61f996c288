package com.ralvivan.support.newonu.cmd.gather.typeC;

/**
 * Whether the WAN (by index) serves DHCP to its bound LAN ports.
 */
class CmdEGGetWanDhcpServerState extends FlagGet {

    CmdEGGetWanDhcpServerState() {
        super(Cmd1Enum.EG_GET_WAN_DHCP_STATE, "Wan_Entry%s", "DhcpServer");
    }
}
