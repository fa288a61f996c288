package com.ralvivan.support.newonu.cmd.gather.typeC;

/**
 * Turns the LAN's DHCP server on or off.
 */
class CmdEGSetDhcpServerState extends CfgSet {

    CmdEGSetDhcpServerState() {
        super(Cmd1Enum.EG_SET_DHCP_STATE, "Lan_Dhcp", "Enable");
    }
}
