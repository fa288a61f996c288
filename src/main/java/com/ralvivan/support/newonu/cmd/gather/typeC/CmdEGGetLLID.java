package com.ralvivan.support.newonu.cmd.gather.typeC;

/**
 * The EPON logical link id.
 */
class CmdEGGetLLID extends CfgGet {

    CmdEGGetLLID() {
        super(Cmd1Enum.EG_GET_LLID, "EPON_ONU", "LLID");
    }
}
