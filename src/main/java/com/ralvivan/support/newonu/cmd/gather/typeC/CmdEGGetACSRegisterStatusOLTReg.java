package com.ralvivan.support.newonu.cmd.gather.typeC;

import com.ralvivan.support.openapi.onu.bean.AcsRegStatus;

/**
 * The registration's first stage, the LOID authentication on the OLT.
 */
class CmdEGGetACSRegisterStatusOLTReg extends RegisterStageGet {

    CmdEGGetACSRegisterStatusOLTReg() {
        super(Cmd1Enum.EG_GET_TR069ACS_REGISTER_OLT, "OltStatus", "OLT", AcsRegStatus.REGISTER_PROCESS.REGISTER_OLT);
    }
}
