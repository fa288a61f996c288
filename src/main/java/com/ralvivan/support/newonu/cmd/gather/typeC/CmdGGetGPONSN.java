/*
 * Reads SerialNumber of node GPON_ONU through CfgGet, with no conversion of its own.
 */
package com.ralvivan.support.newonu.cmd.gather.typeC;

/**
 * The GPON serial number.
 */
class CmdGGetGPONSN extends CfgGet {

    CmdGGetGPONSN() {
        super(Cmd1Enum.G_GET_GPON_SN, "GPON_ONU", "SerialNumber");
    }
}
