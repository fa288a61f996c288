package com.ralvivan.support.newonu.cmd.gather.typeC;

/**
 * Ends the mapping of the optical side onto the LAN port.
 */
class CmdEGSetMapping2LanOff extends Action {

    CmdEGSetMapping2LanOff() {
        super(Cmd1Enum.EG_SET_OPTICAL_MAPPING_TO_LAN_OFF, WRITE_WAIT, "cfg set XPON_Common MapToLan 0");
    }
}
