package com.ralvivan.support.newonu.cmd.gather.typeC;

/**
 * Sets the GPON serial number.
 */
class CmdGSetGPONSN extends CfgSet {

    CmdGSetGPONSN() {
        super(Cmd1Enum.G_SET_GPON_SN, "GPON_ONU", "SerialNumber");
    }
}
