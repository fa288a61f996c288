package com.ralvivan.support.newonu.cmd.gather.typeC;

/**
 * Whether the optical link is up.
 */
class CmdEGGetPonState extends FlagGet {

    CmdEGGetPonState() {
        super(Cmd1Enum.EG_GET_OPTICAL_STATE, "XPON_Common", "LinkUp");
    }
}
