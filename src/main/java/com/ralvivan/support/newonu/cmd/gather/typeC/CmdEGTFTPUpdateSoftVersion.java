package com.ralvivan.support.newonu.cmd.gather.typeC;

import com.ralvivan.support.newonu.cmd.util.BaseOnuTool;

import java.text.ParseException;

/**
 * Has the ONU fetch its new firmware by TFTP from the given host: "upgrade tftp IP".
 */
class CmdEGTFTPUpdateSoftVersion extends BaseCmd {

    CmdEGTFTPUpdateSoftVersion() {
        super(Cmd1Enum.EG_TFTP_UPDATE_VERSION, WRITE_WAIT);
    }

    @Override
    public <V> V parse(String str) throws ParseException {
        return (V) ok(str);
    }

    @Override
    public String genCmd(Object... obj) {
        return "upgrade tftp " + BaseOnuTool.checkParams(1, obj)[0];
    }
}
