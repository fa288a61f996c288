/*
 * Answers the dot-array thread's request for each page index with a label parameter holding one
 * full-page image block. Bitmaps are copied as they are. Labels are drawn by BitmapUtils at the
 * printer's horizontal resolution and turned for printing, then copied. A page that can't be drawn
 * reports createLabelError through the callback and returns null.
 */
package cn.com.ixvodor.extapi.imp;

import android.graphics.Bitmap;

import com.ixvodor.wewinprinter_api.ixvodorPrinterBlockParamHelper;
import com.ixvodor.wewinprinter_api.ixvodorPrinterLabelParamHelper;
import com.ixvodor.wewinprinter_api.ixvodorPrinterOperateAPI;

import java.util.Collections;
import java.util.List;

import cn.com.ixvodor.extapi.bitmap.BitmapUtils;
import cn.com.ixvodor.extapi.universal.WwCommon;

/**
 * Hands the dot-array thread each page: a Label drawn at the printer's resolution, or a copy of
 * a Bitmap; always a copy, so the caller's Bitmap is left as it was.
 */
public class SetLabelParamThreadClass implements ixvodorPrinterOperateAPI.IPrinterSetLabelParamInterface {
    private final ixvodorPrinterOperateAPI operateApi;
    private final List<Object> labelList;
    private final IPrintLabelCallback iPrintLabelCallback;

    public SetLabelParamThreadClass(ixvodorPrinterOperateAPI operateApi, List<Object> labelList, IPrintLabelCallback iPrintLabelCallback) {
        this.operateApi = operateApi;
        this.labelList = labelList;
        this.iPrintLabelCallback = iPrintLabelCallback;
    }

    @Override
    public ixvodorPrinterLabelParamHelper OnSetLabelParamEvent(int labelIndex) {
        // An index out of range returns null without calling the error callback.
        if (labelIndex < 0 || labelIndex >= labelList.size()) return null;
        ixvodorPrinterOperateAPI.PrinterDPI dpi = operateApi.getPrinterHorizontalDPI();
        Object page = labelList.get(labelIndex);
        Bitmap bitmap = null;
        if (page instanceof Bitmap) {
            // The copy is ARGB_8888 and mutable, so the printer side can change it without
            // touching the caller's page.
            bitmap = ((Bitmap) page).copy(Bitmap.Config.ARGB_8888, true);
        } else {
            // Dots per millimetre come from the number after the first underscore of the DPI name.
            // DPI_203 gives 203 / 25.4 = 7.99, which rounds to 8. DPI_300 gives 11.81, which
            // rounds to 12. DPI_203_FontArea also yields 203.
            int dotsPerMm = Math.round(Integer.parseInt(dpi.name().split("_")[1]) / 25.4f);
            // forPreview false means a 90° label is always turned here, whatever the preview
            // setting.
            List<Bitmap> bitmaps = BitmapUtils.createLabelBitmap(Collections.singletonList(page), dotsPerMm, false);
            if (bitmaps != null && !bitmaps.isEmpty()) bitmap = bitmaps.get(0).copy(Bitmap.Config.ARGB_8888, true);
        }
        // Null means either drawing failed, so createLabelBitmap returned null, or the page was a
        // type BitmapUtils skips.
        if (bitmap == null) {
            if (iPrintLabelCallback != null)
                iPrintLabelCallback.OnPrintErrorEvent(WwCommon.PrintResult.createLabelError);
            return null;
        }
        // The page goes in as one image block: P70/P70S print only what their blocks cover.
        ixvodorPrinterBlockParamHelper block = new ixvodorPrinterBlockParamHelper();
        block.setViewType(ixvodorPrinterBlockParamHelper.ViewTypeEnum.image);
        block.setBitmap(bitmap);
        // The block and the label both take the bitmap's pixel size, so the image covers the whole
        // label at its corner.
        block.setWidth(bitmap.getWidth());
        block.setHeight(bitmap.getHeight());
        ixvodorPrinterLabelParamHelper param = new ixvodorPrinterLabelParamHelper();
        param.getBlockParamList().add(block);
        param.setLabelWidth(bitmap.getWidth());
        param.setLabelHeight(bitmap.getHeight());
        param.setHorizontalDPI(dpi);
        // The vertical DPI is taken from the API as well; only the horizontal one sets the drawing
        // scale.
        param.setVerticalDPI(operateApi.getPrinterVerticalDPI());
        return param;
    }
}
