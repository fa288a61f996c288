package com.ralvivan.support.newonu.cmd.gather.typeC;

/**
 * The ONU's form (box or SFP module).
 */
class CmdEGGetSfpMode extends CfgGet {

    CmdEGGetSfpMode() {
        super(Cmd1Enum.EG_GET_SFP_MODE, "DeviceInfo", "SfpMode");
    }
}
