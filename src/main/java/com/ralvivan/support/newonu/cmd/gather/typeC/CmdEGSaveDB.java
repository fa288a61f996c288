package com.ralvivan.support.newonu.cmd.gather.typeC;

/**
 * Saves the configuration database to flash.
 */
class CmdEGSaveDB extends Action {

    CmdEGSaveDB() {
        super(Cmd1Enum.EG_SET_SAVE_DB, WRITE_WAIT, "cfg save");
    }
}
