package com.ralvivan.support.newonu.cmd.gather.typeC;

/**
 * Sets the EPON MAC address.
 */
class CmdEGSetBaseMac extends CfgSet {

    CmdEGSetBaseMac() {
        super(Cmd1Enum.EG_SET_BASE_MAC, "EPON_ONU", "BaseMac");
    }
}
