package com.ralvivan.support.newonu.cmd.gather.typeC;

/**
 * The registration's second stage, the TR-069 management channel.
 */
class CmdEGGetACSRegisterStatusTR069Conn extends RegisterStageGet {

    CmdEGGetACSRegisterStatusTR069Conn() {
        super(Cmd1Enum.EG_GET_TR069ACS_REGISTER_CONN, "ChannelStatus", "CHANNEL");
    }
}
