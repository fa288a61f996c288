package com.ralvivan.support.newonu.cmd.gather.typeC;

/**
 * Has the ONU fetch its new firmware by TFTP from the given host: "upgrade tftp IP".
 */
class CmdEGTFTPUpdateSoftVersion extends Action {

    CmdEGTFTPUpdateSoftVersion() {
        super(Cmd1Enum.EG_TFTP_UPDATE_VERSION, WRITE_WAIT, "upgrade tftp %s");
    }
}
