package com.ralvivan.support.newonu.cmd.gather.typeC;

/**
 * The registration's last stages, on the ITMS and the download of the services.
 */
class CmdEGGetACSRegisterStatusComplete extends RegisterStageGet {

    CmdEGGetACSRegisterStatusComplete() {
        super(Cmd1Enum.EG_GET_TR069ACS_REGISTER_COMPLETE, "RegisterStatus", "");
    }
}
