/*
 * Sends "cfg show DeviceInfo", the same command as CmdEGGetExtendVer, and copies five attributes
 * into an ItmsAuthInfo.
 */
package com.ralvivan.support.newonu.cmd.gather.typeC;

import com.ralvivan.support.openapi.onu.bean.ItmsAuthInfo;

import java.text.ParseException;
import java.util.Map;

/**
 * The identity the ONU reports to ITMS (versions, model, OUI, serial): "cfg show DeviceInfo".
 */
class CmdEGGetItmsAuthInfo extends BaseCmd {

    CmdEGGetItmsAuthInfo() {
        // Wait 0: register sets a wait only when it is positive, so the Cmd keeps its own.
        super(Cmd1Enum.EG_GET_DEVICE_INFO_ITMSAUTHINFO, 0);
    }

    @Override
    public <V> V parse(String str) throws ParseException {
        // Attributes missing from the reply come back null rather than throwing, unlike field().
        Map<String, String> fields = fields(str);
        ItmsAuthInfo info = new ItmsAuthInfo();
        info.hardwareVersion = fields.get("HardwareVersion");
        info.softwareVersion = fields.get("SoftwareVersion");
        info.modelName = fields.get("ModelName");
        info.manufacturerOUI = fields.get("ManufacturerOUI");
        info.serialNumber = fields.get("SerialNumber");
        return (V) info;
    }

    @Override
    public String genCmd(Object... obj) {
        return "cfg show DeviceInfo";
    }
}
