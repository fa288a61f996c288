package com.ralvivan.support.newonu.cmd.gather.typeC;

import com.ralvivan.support.openapi.onu.bean.AcsRegStatus;

/**
 * The registration's second stage, the TR-069 management channel.
 */
class CmdEGGetACSRegisterStatusTR069Conn extends RegisterStageGet {

    CmdEGGetACSRegisterStatusTR069Conn() {
        super(Cmd1Enum.EG_GET_TR069ACS_REGISTER_CONN, "ChannelStatus", "CHANNEL", AcsRegStatus.REGISTER_PROCESS.DOWN_MANAGER_CHANNEL);
    }
}
