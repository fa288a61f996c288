/*
 * Sends "cfg show DeviceInfo" and copies three of its attributes into a DeviceInfo;
 * CmdEGGetItmsAuthInfo reads the same reply for other attributes.
 */
package com.ralvivan.support.newonu.cmd.gather.typeC;

import com.ralvivan.support.openapi.onu.bean.DeviceInfo;

import java.text.ParseException;
import java.util.Map;

/**
 * The firmware's extended version (VERSION_OPERATOR_yyyyMMddHHmm), its operator and the hardware
 * version: "cfg show DeviceInfo".
 */
class CmdEGGetExtendVer extends BaseCmd {

    CmdEGGetExtendVer() {
        super(Cmd1Enum.EG_GET_DEVICE_INFO_EXTENDVER, 0);
    }

    @Override
    public <V> V parse(String str) throws ParseException {
        // An empty or ERROR reply throws here; an absent attribute only leaves its field null.
        Map<String, String> fields = fields(str);
        DeviceInfo deviceInfo = new DeviceInfo();
        deviceInfo.extendVersion = fields.get("ExtendVersion");
        deviceInfo.operator = fields.get("Operator");
        deviceInfo.hardwareVersion = fields.get("HardwareVersion");
        return (V) deviceInfo;
    }

    @Override
    public String genCmd(Object... obj) {
        return "cfg show DeviceInfo";
    }
}
