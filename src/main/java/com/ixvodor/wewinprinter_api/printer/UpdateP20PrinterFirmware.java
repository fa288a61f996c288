/*
 * Adds nothing to the C18 update: the constructor hands the operate helper, firmware bytes and
 * listener unchanged to UpdateC18PrinterFirmware, so P20 printers follow its steps.
 */
package com.ixvodor.wewinprinter_api.printer;

import com.ixvodor.wewinprinter_api.ixvodorPrinterOperateAPI;
import com.ixvodor.wewinprinter_api.ixvodorPrinterOperateHelper;

/**
 * P20固件升级线程：与C18相同的新版协议升级过程
 */
class UpdateP20PrinterFirmware extends UpdateC18PrinterFirmware {

    public UpdateP20PrinterFirmware(ixvodorPrinterOperateHelper operateHelper, byte[] firmware, ixvodorPrinterOperateAPI.IPrinterUpdateFirmwareInterface listener) {
        super(operateHelper, firmware, listener);
    }
}
