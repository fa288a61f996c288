package com.ralvivan.support.newonu.cmd.gather.typeC;

/**
 * Deletes the WAN with the argument's index.
 */
class CmdEGDelWanInstance extends WanCmd {

    CmdEGDelWanInstance() {
        super(Cmd1Enum.EG_DEL_WAN_INSTANCE, "del", 0);
    }
}
