package com.ralvivan.support.newonu.cmd.gather.typeC;

/**
 * Activates the firmware partition of a PON type, "partition GPON" or "partition EPON"; it runs
 * from the next reset.
 */
class CmdEGActivePartition extends Action {

    CmdEGActivePartition() {
        super(Cmd1Enum.EG_ACTIVE_PARTITION, WRITE_WAIT, "partition %s");
    }
}
