package com.ralvivan.support.newonu.cmd.gather.typeC;

/**
 * "cfg get NODE ATTR" of an on/off attribute: true when the ONU holds 1.
 */
abstract class FlagGet extends CfgGet {

    FlagGet(Cmd1Enum cmdEnum, String node, String attr) {
        super(cmdEnum, node, attr);
    }

    @Override
    Object convert(String value) {
        return isOn(value);
    }
}
