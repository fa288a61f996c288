package com.ralvivan.support.newonu.cmd.gather.typeC;

/**
 * Binds the LAN port to the WAN with the argument's index (the port serves one WAN at a time).
 */
class CmdEGSetLanMode extends WanCmd {

    CmdEGSetLanMode() {
        super(Cmd1Enum.EG_SET_LANMODE, "lanmode", 0);
    }
}
