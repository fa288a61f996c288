package com.ralvivan.support.newonu.cmd.gather.typeC;

/**
 * The EPON MAC address the OLT authenticates.
 */
class CmdEGGetBaseMac extends CfgGet {

    CmdEGGetBaseMac() {
        super(Cmd1Enum.E_GET_BASE_MAC, "EPON_ONU", "BaseMac");
    }
}
