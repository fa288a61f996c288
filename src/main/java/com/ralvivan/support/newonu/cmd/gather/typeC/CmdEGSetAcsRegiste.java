package com.ralvivan.support.newonu.cmd.gather.typeC;

/**
 * Starts registration with the stored LOID: OLT, management channel, then ITMS.
 */
class CmdEGSetAcsRegiste extends Action {

    CmdEGSetAcsRegiste() {
        super(Cmd1Enum.EG_SET_ACS_REGISTE, WRITE_WAIT, "acs register");
    }
}
