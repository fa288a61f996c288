package com.ralvivan.support.newonu.cmd.gather.typeC;

/**
 * Maps the optical side onto the LAN port.
 */
class CmdEGSetMapping2LanOn extends Action {

    CmdEGSetMapping2LanOn() {
        super(Cmd1Enum.EG_SET_OPTICAL_MAPPING_TO_LAN_ON, WRITE_WAIT, "cfg set XPON_Common MapToLan 1");
    }
}
