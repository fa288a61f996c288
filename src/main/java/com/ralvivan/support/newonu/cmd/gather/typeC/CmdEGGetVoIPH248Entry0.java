package com.ralvivan.support.newonu.cmd.gather.typeC;

/**
 * Reads line 0's physical termination id.
 */
class CmdEGGetVoIPH248Entry0 extends VoipGet {

    CmdEGGetVoIPH248Entry0() {
        super(Cmd1Enum.EG_GET_VOIPH248_ENTRY0, VoipAttr.Node.H248_ENTRY);
    }
}
