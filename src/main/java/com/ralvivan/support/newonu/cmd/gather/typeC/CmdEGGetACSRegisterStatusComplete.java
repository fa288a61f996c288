package com.ralvivan.support.newonu.cmd.gather.typeC;

import com.ralvivan.support.openapi.onu.bean.AcsRegStatus;

/**
 * The registration's last stages, on the ITMS and the download of the services.
 */
class CmdEGGetACSRegisterStatusComplete extends RegisterStageGet {

    CmdEGGetACSRegisterStatusComplete() {
        super(Cmd1Enum.EG_GET_TR069ACS_REGISTER_COMPLETE, "RegisterStatus", "", AcsRegStatus.REGISTER_PROCESS.REGISTER_ACS);
    }

    @Override
    AcsRegStatus.REGISTER_PROCESS process(AcsRegStatus.REGISTER_STATE state) {
        if (state == AcsRegStatus.REGISTER_STATE.REGISTER_OK) {
            return AcsRegStatus.REGISTER_PROCESS.SUCCESS;
        }
        if (state.name().contains("DOWN")) {
            return AcsRegStatus.REGISTER_PROCESS.DOWN_BUSINESS;
        }
        return super.process(state);
    }
}
