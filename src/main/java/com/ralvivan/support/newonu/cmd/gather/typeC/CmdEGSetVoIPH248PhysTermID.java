package com.ralvivan.support.newonu.cmd.gather.typeC;

/**
 * Writes line 0's physical termination id.
 */
class CmdEGSetVoIPH248PhysTermID extends VoipSet {

    CmdEGSetVoIPH248PhysTermID() {
        super(Cmd1Enum.EG_SET_VOIDH248_PHYSICALTERMID, VoipAttr.PhysicalTermID);
    }
}
