package com.ralvivan.support.newonu.cmd.gather.typeC;

/**
 * Whether voice line 0 is enabled.
 */
class CmdEGGetVoipEnable extends FlagGet {

    CmdEGGetVoipEnable() {
        super(Cmd1Enum.EG_GET_VOIP_ENABLE, "VoIPBasic_Entry0", "Enable");
    }
}
