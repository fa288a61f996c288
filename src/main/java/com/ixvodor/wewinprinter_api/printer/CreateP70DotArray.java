package com.ixvodor.wewinprinter_api.printer;

import com.ixvodor.wewinprinter_api.ixvodorPrinterByteArrayHelper;
import com.ixvodor.wewinprinter_api.ixvodorPrinterLabelParamHelper;

import java.util.ArrayList;

/**
 * 适用P70的点阵数据生产：P70与P70S的打印头与点阵格式相同
 */
public class CreateP70DotArray extends CreateP70SDotArray {

    /**
     * @param ddfGap the gap the printer positions on; it sets no offset in the raster itself
     * @return the label's LZO-compressed strips, or null on failure
     */
    public ArrayList<ixvodorPrinterByteArrayHelper> getXmlDataArrayFromParamsForP70(ixvodorPrinterLabelParamHelper labelParam, int labelWidth, int labelHeight, int orientation, float dpi_scale, float verticalScale, int maxNumberOfByte, int ddfGap) {
        return getDotArrayFromPixelsForP70S(labelParam, labelWidth, labelHeight, orientation, dpi_scale, verticalScale, maxNumberOfByte);
    }
}
