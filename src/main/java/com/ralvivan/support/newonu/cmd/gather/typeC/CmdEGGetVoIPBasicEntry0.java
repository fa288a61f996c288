package com.ralvivan.support.newonu.cmd.gather.typeC;

/**
 * Reads voice line 0's account and enable flag.
 */
class CmdEGGetVoIPBasicEntry0 extends VoipGet {

    CmdEGGetVoIPBasicEntry0() {
        super(Cmd1Enum.EG_GET_VOIPBASICENTRY0, VoipAttr.Node.ENTRY);
    }
}
