/*
 * Sends the fixed text "cfg commit VoIPH248" as an Action, waiting WRITE_WAIT for the reply.
 */
package com.ralvivan.support.newonu.cmd.gather.typeC;

/**
 * Applies the H.248 nodes.
 */
class CmdEGSetVoIPH248Commit extends Action {

    CmdEGSetVoIPH248Commit() {
        super(Cmd1Enum.EG_SET_VOIDH248_COMMIT, WRITE_WAIT, "cfg commit VoIPH248");
    }
}
