package com.ralvivan.support.newonu.cmd.gather.typeC;

/**
 * Whether the LAN's DHCP server runs.
 */
class CmdEGGetDhcpServerState extends FlagGet {

    CmdEGGetDhcpServerState() {
        super(Cmd1Enum.EG_GET_DHCP_STATE, "Lan_Dhcp", "Enable");
    }
}
