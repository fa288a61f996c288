package com.ralvivan.support.newonu.cmd.gather.typeC;

/**
 * The registration's first stage, the LOID authentication on the OLT.
 */
class CmdEGGetACSRegisterStatusOLTReg extends RegisterStageGet {

    CmdEGGetACSRegisterStatusOLTReg() {
        super(Cmd1Enum.EG_GET_TR069ACS_REGISTER_OLT, "OltStatus", "OLT");
    }
}
