package com.ralvivan.support.newonu.cmd.gather.typeC;

/**
 * The GEM ports in use.
 */
class CmdEGGetGEMPORT extends CfgGet {

    CmdEGGetGEMPORT() {
        super(Cmd1Enum.EG_GET_GEMPORT, "GPON_ONU", "GemPort");
    }
}
