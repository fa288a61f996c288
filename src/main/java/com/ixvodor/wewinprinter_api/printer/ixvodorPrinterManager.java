/*
 * Routes print jobs, raster building and firmware updates to per-model classes by matching the
 * lower-cased printer name against known model prefixes, through one lazily created shared
 * manager. OperatePrinterRunnable picks the runnable that drives a print job. CreateDotArray first
 * turns the label and printer DPI into scale factors and picks a head width in bytes, then passes
 * both to the matching model's builder. OperatePrinterFirmware starts an update thread only for
 * models that have one, after pausing and waiting out any connection check in progress. Names
 * matching no prefix fall through to common handlers, the static helpers classify names by the
 * same prefixes, and a debug flag gates saving bitmaps to storage.
 */
package com.ixvodor.wewinprinter_api.printer;

import android.graphics.Bitmap;
import android.os.Environment;

import com.ixvodor.wewinprinter_api.ixvodorPrinterByteArrayHelper;
import com.ixvodor.wewinprinter_api.ixvodorPrinterLabelParamHelper;
import com.ixvodor.wewinprinter_api.ixvodorPrinterOperateAPI;
import com.ixvodor.wewinprinter_api.ixvodorPrinterOperateHelper;
import com.ixvodor.wewinprinter_utils.ixvodorPrinterBitmapHelper;

import java.io.File;
import java.lang.ref.SoftReference;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class ixvodorPrinterManager {

    /**
     * Model prefixes are tested with startsWith on the lower-cased name, so any p70s name also
     * matches p70, and names such as p30, p50, h50 or p1200 that have no branch of their own reach
     * the common handlers.
     */
    public static final String P70_PRINTER = "p70";
    public static final String P70S_PRINTER = "p70s";
    public static final String CS18_PRINTER = "cs18";
    public static final String C18_PRINTER = "c18";
    public static final String TP60_PRINTER = "tp60";
    public static final String H50_PRINTER = "h50";
    public static final String H51_PRINTER = "h51";
    /**
     * These three prefixes name one model family; every place in this class that checks the family
     * tests all three together.
     */
    public static final String WD_PRINTER = "hs50";
    public static final String WD_PRINTER_OLDNAME = "wd";
    public static final String WD_PRINTER_RENAME = "ds50";
    public static final String P30_PRINTER = "p30";
    public static final String P50_PRINTER = "p50";
    public static final String P51_PRINTER = "p51";
    public static final String CP50_PRINTER = "cp50";

    public static final String P31_PRINTER = "p31";
    public static final String P20_PRINTER = "p20";

    public static final String P1200_PRINTER = "p1200";

    /**
     * volatile lets the double-checked locking in getInstance hand other threads a fully
     * constructed manager.
     */
    private static volatile ixvodorPrinterManager instance = null;
    /**
     * Off by default, so saveDebugImage does nothing until setSaveDebugImage(true) is called.
     */
    private boolean isSaveDebugImage = false;

    /**
     * Private, so getInstance is the only way to obtain the manager.
     */
    private ixvodorPrinterManager(){}
    public static ixvodorPrinterManager getInstance()
    {
        // The outer check avoids locking once the instance exists; the inner one, inside the lock,
        // stops two threads that both saw null from each creating a manager.
        if(instance == null) {
            synchronized (ixvodorPrinterManager.class) {
                if (instance == null) {
                    instance = new ixvodorPrinterManager();
                }
            }
        }
        return instance;
    }

    public boolean isSaveDebugImage() {
        return isSaveDebugImage;
    }

    public void setSaveDebugImage(boolean saveDebugImage) {
        isSaveDebugImage = saveDebugImage;
    }

    /**
     * 保存图片
     * @param bmp_pic 要保存的调试图片
     */
    public void saveDebugImage(Bitmap bmp_pic)
    {
        if(isSaveDebugImage() == false)
            return;
        File cacheDir = null;
        // Uses the external storage root when it is mounted, otherwise the system root directory;
        // if the chosen directory is null or missing, the image is silently not saved.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
            cacheDir = Environment.getExternalStorageDirectory();
        else
            cacheDir = Environment.getRootDirectory();

        if(cacheDir == null || !cacheDir.exists())
            return;

        // Images go into an ixvodorPrinterDebug folder under that root, created on first use; if
        // mkdirs fails the call ends without saving.
        File debugDir = new File(cacheDir.getAbsolutePath() + "/" + "ixvodorPrinterDebug");
        if(!debugDir.exists())
            if(!debugDir.mkdirs()) // 创建文件夹返回false说明创建文件夹失败。
                return;

        // The file is named by the current epoch milliseconds plus _debug.png, so two saves within
        // the same millisecond target the same path.
        ixvodorPrinterBitmapHelper.savePic(bmp_pic, debugDir.getAbsolutePath() + "/" + (new Date()).getTime() + "_debug.png");
    }

    /**
     * 获取用于处理打印的Runnable
     * @param PrintObject 打印机操作对象
     * @return 对应打印机型号的Runnable
     */
    public Runnable OperatePrinterRunnable(ixvodorPrinterOperateHelper PrintObject)
    {
        // Locale.US keeps lower-casing independent of the device language, so prefix matching
        // behaves the same on every locale.
        String device_name = PrintObject.getPrinterName().toLowerCase(Locale.US);
        // The P70S test sits inside the P70 branch because every p70s name also starts with p70; a
        // name like P70S-1 reaches this branch and then gets the P70S runnable.
        if(device_name.startsWith(P70_PRINTER))// 打印机 P70
        {
            if(device_name.startsWith(P70S_PRINTER))
            {
                // Each call builds a fresh runnable bound to this PrintObject; nothing is cached
                // between calls.
                SoftReference<Runnable> reference = new SoftReference<Runnable>(new OperateP70SPrinterRunnable(PrintObject));
                return reference.get();
            }
            else
            {
                SoftReference<Runnable> reference = new SoftReference<Runnable>(new OperateP70PrinterRunnable(PrintObject));
                return reference.get();
            }
        }
        else if(device_name.startsWith(CS18_PRINTER))// 打印机 CS18
        {
            SoftReference<Runnable> reference = new SoftReference<Runnable>(new OperateCS18PrinterRunnable(PrintObject));
            return reference.get();
        }
        else if(device_name.startsWith(C18_PRINTER))// 打印机 C18
        {
            SoftReference<Runnable> reference = new SoftReference<Runnable>(new OperateC18PrinterRunnable(PrintObject));
            return reference.get();
        }
        else if(device_name.startsWith(TP60_PRINTER))// 打印机 TP60
        {
            SoftReference<Runnable> reference = new SoftReference<Runnable>(new OperateTP60PrinterRunnable(PrintObject));
            return reference.get();
        }
        else if(device_name.startsWith(WD_PRINTER) || device_name.startsWith(WD_PRINTER_RENAME) || device_name.startsWith(WD_PRINTER_OLDNAME))// 打印机 wd50
        {
            SoftReference<Runnable> reference = new SoftReference<Runnable>(new OperateWDPrinterRunnable(PrintObject));
            return reference.get();
        }
        else if(device_name.startsWith(P51_PRINTER))// 打印机 P51
        {
            SoftReference<Runnable> reference = new SoftReference<Runnable>(new OperateP51PrinterRunnable(PrintObject));
            return reference.get();
        }
        else if(device_name.startsWith(CP50_PRINTER))// 打印机 CP50
        {
            SoftReference<Runnable> reference = new SoftReference<Runnable>(new OperateCP50PrinterRunnable(PrintObject));
            return reference.get();
        }
        else if(device_name.startsWith(P31_PRINTER))// 打印机 P31
        {
            SoftReference<Runnable> reference = new SoftReference<Runnable>(new OperateP31PrinterRunnable(PrintObject));
            return reference.get();
        }
        else if(device_name.startsWith(H51_PRINTER))// 打印机 H51
        {
            SoftReference<Runnable> reference = new SoftReference<Runnable>(new OperateH51PrinterRunnable(PrintObject));
            return reference.get();
        }
        else if(device_name.startsWith(P20_PRINTER))// 打印机 P20
        {
            SoftReference<Runnable> reference = new SoftReference<Runnable>(new OperateP20PrinterRunnable(PrintObject));
            return reference.get();
        }

        {//其它打印机使用通用的打印处理
            // Reached by every name no branch above returned for, for example p30, p50, h50 or
            // p1200.
            SoftReference<Runnable> reference = new SoftReference<Runnable>(new OperateCommonPrinterRunnable(PrintObject));
            return reference.get();
        }
    }
    /**
     * Builds the byte arrays for one label: horizontal and vertical scale factors from label and
     * printer DPI, then the label, its width and height, the print direction, both scales and a
     * per-model head width in bytes go to that model's builder.
     */
    public ArrayList<ixvodorPrinterByteArrayHelper> CreateDotArray(ixvodorPrinterOperateHelper PrintObject, ixvodorPrinterLabelParamHelper labelParam)
    {
        String device_name = PrintObject.getPrinterName().toLowerCase(Locale.US);
        // Drops the first four characters and anything after the next underscore; for a value
        // printing as DPI_300_FontArea this gives 300_FontArea and then 300, which is parsed as a
        // float.
        String labelhDPI = labelParam.getHorizontalDPI().toString().substring(4);
        if(labelhDPI.contains("_"))
            labelhDPI = labelhDPI.split("_",2)[0];
        // The scale is printer DPI over label DPI: a 300 DPI printer with a 203 DPI label gives
        // 300 / 203 ≈ 1.478, and equal DPIs give 1.
        float hmultiple = getPrinterDPIScale(PrintObject.getPrinterHorizontalDPI(), Float.parseFloat(labelhDPI));
        String labelvDPI = labelParam.getVerticalDPI().toString().substring(4);
        if(labelvDPI.contains("_"))
            labelvDPI = labelvDPI.split("_",2)[0];
        // Same parsing and scaling for the vertical axis, which may differ from the horizontal
        // one.
        float vmultiple = getPrinterDPIScale(PrintObject.getPrinterVerticalDPI(), Float.parseFloat(labelvDPI));
        ArrayList<ixvodorPrinterByteArrayHelper> result = null;
        // 获取打印数据
        if(device_name.startsWith(P70_PRINTER))// 打印机 P70
        {
            int inByteBWidth = 108;
            // DPI_300 and DPI_300_FontArea both switch P70 to 160, as in the TP60, WD and common
            // branches.
            if((PrintObject.getPrinterHorizontalDPI() == ixvodorPrinterOperateAPI.PrinterDPI.DPI_300) || (PrintObject.getPrinterHorizontalDPI() == ixvodorPrinterOperateAPI.PrinterDPI.DPI_300_FontArea))
            {
                inByteBWidth = 160;
            }
            if(device_name.startsWith(P70S_PRINTER))
            {
                SoftReference<CreateP70SDotArray> reference = new SoftReference<CreateP70SDotArray>(new CreateP70SDotArray());
                CreateP70SDotArray builder = reference.get();
                // The P70S builder gets no gap value, while the P70 builder below receives
                // getDdfGap() as it is.
                result = builder.getDotArrayFromPixelsForP70S(labelParam, labelParam.getLabelWidth(), labelParam.getLabelHeight(), PrintObject.getPrintDirect(), hmultiple, vmultiple, inByteBWidth);
            }
            else
            {
                SoftReference<CreateP70DotArray> reference = new SoftReference<CreateP70DotArray>(new CreateP70DotArray());
                CreateP70DotArray builder = reference.get();
                result = builder.getXmlDataArrayFromParamsForP70(labelParam, labelParam.getLabelWidth(), labelParam.getLabelHeight(), PrintObject.getPrintDirect(), hmultiple, vmultiple, inByteBWidth, PrintObject.getDdfGap());
            }
        }
        else if(device_name.startsWith(C18_PRINTER))// 打印机 C18
        {
            SoftReference<CreateC18DotArray> reference = new SoftReference<CreateC18DotArray>(new CreateC18DotArray());
            CreateC18DotArray builder = reference.get();
            // C18, and CS18 below, use a fixed width of 16 at every printer DPI.
            result = builder.getDotArrayFromPixelsForC18(labelParam, labelParam.getLabelWidth(), labelParam.getLabelHeight(), PrintObject.getPrintDirect(), hmultiple, vmultiple, 16);
        }
        else if(device_name.startsWith(CS18_PRINTER))// 打印机 CS18
        {
            SoftReference<CreateCS18DotArray> reference = new SoftReference<CreateCS18DotArray>(new CreateCS18DotArray());
            CreateCS18DotArray builder = reference.get();
            result = builder.getDotArrayFromPixelsForCS18(labelParam, labelParam.getLabelWidth(), labelParam.getLabelHeight(), PrintObject.getPrintDirect(), hmultiple, vmultiple, 16);
        }
        else if(device_name.startsWith(TP60_PRINTER))// 打印机 TP60
        {
            int inByteBWidth = 80;
            // TP60 widens from 80 to 120 at either 300 DPI setting.
            if(((PrintObject.getPrinterHorizontalDPI() == ixvodorPrinterOperateAPI.PrinterDPI.DPI_300) || (PrintObject.getPrinterHorizontalDPI() == ixvodorPrinterOperateAPI.PrinterDPI.DPI_300_FontArea)))
                inByteBWidth = 120;
            SoftReference<CreateTP60DotArray> reference = new SoftReference<CreateTP60DotArray>(new CreateTP60DotArray());
            CreateTP60DotArray builder = reference.get();
            result = builder.getDotArrayFromPixelsForTP60(labelParam, labelParam.getLabelWidth(), labelParam.getLabelHeight(), PrintObject.getPrintDirect(), hmultiple, vmultiple, inByteBWidth);
        }
        else if(device_name.startsWith(WD_PRINTER) || device_name.startsWith(WD_PRINTER_RENAME) || device_name.startsWith(WD_PRINTER_OLDNAME))// 打印机 wd50
        {
            // The WD branch has its own head widths in bytes: 56, or 80 at 300 DPI.
            int inByteBWidth = 56;
            if(((PrintObject.getPrinterHorizontalDPI() == ixvodorPrinterOperateAPI.PrinterDPI.DPI_300) || (PrintObject.getPrinterHorizontalDPI() == ixvodorPrinterOperateAPI.PrinterDPI.DPI_300_FontArea)))
                inByteBWidth = 80;
            SoftReference<CreateWDDotArray> reference = new SoftReference<CreateWDDotArray>(new CreateWDDotArray());
            CreateWDDotArray builder = reference.get();
            result = builder.getDotArrayFromPixelsForWD(labelParam, labelParam.getLabelWidth(), labelParam.getLabelHeight(), PrintObject.getPrintDirect(), hmultiple, vmultiple, inByteBWidth);
        }
        else if(device_name.startsWith(P51_PRINTER))// 打印机 P51
        {
            int inByteBWidth = 72;

            // A negative getDdfGap() turns gap checking off; zero or more turns it on. H51 below
            // follows the same rule and the same width of 72.
            boolean isChkGap = PrintObject.getDdfGap() >= 0;
            SoftReference<CreateP51DotArray> reference = new SoftReference<CreateP51DotArray>(new CreateP51DotArray());
            CreateP51DotArray builder = reference.get();
            result = builder.getDotArrayFromPixelsForP51(labelParam, labelParam.getLabelWidth(), labelParam.getLabelHeight(), PrintObject.getPrintDirect(), hmultiple, vmultiple, inByteBWidth, isChkGap);
        }
        else if(device_name.startsWith(H51_PRINTER))// 打印机 H51
        {
            int inByteBWidth = 72;

            boolean isChkGap = PrintObject.getDdfGap() >= 0;
            SoftReference<CreateH51DotArray> reference = new SoftReference<CreateH51DotArray>(new CreateH51DotArray());
            CreateH51DotArray builder = reference.get();
            result = builder.getDotArrayFromPixelsForH51(labelParam, labelParam.getLabelWidth(), labelParam.getLabelHeight(), PrintObject.getPrintDirect(), hmultiple, vmultiple, inByteBWidth, isChkGap);
        }
        else if(device_name.startsWith(CP50_PRINTER))// 打印机 CP50
        {
            // CP50 uses a fixed width of 84 and passes no gap flag.
            int inByteBWidth = 84;
            SoftReference<CreateCP50DotArray> reference = new SoftReference<CreateCP50DotArray>(new CreateCP50DotArray());
            CreateCP50DotArray builder = reference.get();
            result = builder.getDotArrayFromPixelsForCP50(labelParam, labelParam.getLabelWidth(), labelParam.getLabelHeight(), PrintObject.getPrintDirect(), hmultiple, vmultiple, inByteBWidth);
        }
        else if(device_name.startsWith(P31_PRINTER))// 打印机 P31
        {
            // P31 uses a fixed width of 36 at every DPI.
            int inByteBWidth = 36;

            SoftReference<CreateP31DotArray> reference = new SoftReference<CreateP31DotArray>(new CreateP31DotArray());
            CreateP31DotArray builder = reference.get();
            result = builder.getDotArrayFromPixelsForP31(labelParam, labelParam.getLabelWidth(), labelParam.getLabelHeight(), PrintObject.getPrintDirect(), hmultiple, vmultiple, inByteBWidth);
        }
        else if(device_name.startsWith(P20_PRINTER))// 打印机 P20
        {
            // P20 uses a fixed width of 16 at every DPI.
            int inByteBWidth = 16;
            SoftReference<CreateP20DotArray> reference = new SoftReference<CreateP20DotArray>(new CreateP20DotArray());
            CreateP20DotArray builder = reference.get();
            result = builder.getDotArrayFromPixelsForP20(labelParam, labelParam.getLabelWidth(), labelParam.getLabelHeight(), PrintObject.getPrintDirect(), hmultiple, vmultiple, inByteBWidth);
        }
        else
        {//其它打印机使用通用的打印处理
            // Common width is 48, or 72 at either 300 DPI setting.
            int inByteBWidth = 48;
            if(((PrintObject.getPrinterHorizontalDPI() == ixvodorPrinterOperateAPI.PrinterDPI.DPI_300) || (PrintObject.getPrinterHorizontalDPI() == ixvodorPrinterOperateAPI.PrinterDPI.DPI_300_FontArea)))
                inByteBWidth = 72;
            // p30 names never check the gap; other common models check it when getDdfGap() is zero
            // or more.
            boolean isChkGap = (device_name.toLowerCase(Locale.US).startsWith(P30_PRINTER) ? false : PrintObject.getDdfGap() >= 0);
            SoftReference<CreateCommonDotArray> reference = new SoftReference<CreateCommonDotArray>(new CreateCommonDotArray());
            CreateCommonDotArray builder = reference.get();
            result = builder.getDotArrayFromPixelsForCommon(labelParam, labelParam.getLabelWidth(), labelParam.getLabelHeight(), PrintObject.getPrintDirect(), hmultiple, vmultiple, inByteBWidth, isChkGap);
        }
        // 回收内存
        System.gc();

        return result;
    }

    /**
     * 使用升级文件升级打印机固件
     * @param PrintObject 打印机操作对象
     * @param byteDataArray 升级文件二进制数据
     * @param listener 回调函数
     */
    public void OperatePrinterFirmware(ixvodorPrinterOperateHelper PrintObject, byte[] byteDataArray, ixvodorPrinterOperateAPI.IPrinterUpdateFirmwareInterface listener)
    {
        // The three model checks below are separate ifs, but the prefixes c18, cs18 and p20 cannot
        // all start one name, so at most one thread is created; any other model leaves
        // firmwareThread null.
        String device_name = PrintObject.getPrinterName().toLowerCase(Locale.US);
        Thread firmwareThread = null;
        if(device_name.startsWith(C18_PRINTER))// 打印机 C18
            firmwareThread = new UpdateC18PrinterFirmware(PrintObject, byteDataArray, listener);

        if(device_name.startsWith(CS18_PRINTER))// 打印机 CS18
            firmwareThread = new UpdateCS18PrinterFirmware(PrintObject, byteDataArray, listener);

        if(device_name.startsWith(P20_PRINTER))// 打印机 P20
            firmwareThread = new UpdateP20PrinterFirmware(PrintObject, byteDataArray, listener);

        if(firmwareThread != null)
        {
            // Sets the pause flag and then polls isCheckingConnection every 10 ms, so the update
            // thread starts only after a check running at that moment has finished; it waits as
            // long as that check runs.
            PrintObject.setPausedCheckConnection(true);
            while(PrintObject.isCheckingConnection())
            {
                try{Thread.sleep(10);}catch (Exception e){e.printStackTrace();}
            }
            // The update runs on its own thread, so this call returns at once and results arrive
            // through the listener.
            firmwareThread.start();
            return;
        }
        // Unsupported model: clears the updating flag, logs to standard output and reports failure
        // through the listener when one is given, without starting any thread.
        PrintObject.setUpdatingFirmware(false);
        System.out.println("升级打印机固件失败，该打印机不支持固件升级！");
        if(listener != null)
            listener.OnPrinterUpdateFirmwareFailedEvent();
    }

    /**
     * 判断打印机型号是否升级新协议的打印机
     * @param printerName 打印机名字
     * @return 返回真则为升级的新协议的打印机
     */
    public static boolean IsNewProtocolPrinter(String printerName)
    {
        // True for names starting with c18, cs18, tp60, hs50, ds50, wd, p51, cp50, p31, h51 or
        // p20; p70, p70s, p30, p50, h50 and any other name give false.
        String device_name = printerName.toLowerCase(Locale.US);
        return (device_name.startsWith(C18_PRINTER) || device_name.startsWith(CS18_PRINTER) ||
                device_name.startsWith(TP60_PRINTER) || device_name.startsWith(WD_PRINTER) || device_name.startsWith(WD_PRINTER_RENAME) ||
                device_name.startsWith(WD_PRINTER_OLDNAME) || device_name.startsWith(P51_PRINTER) || device_name.startsWith(CP50_PRINTER) ||
                device_name.startsWith(P31_PRINTER) || device_name.startsWith(H51_PRINTER) || device_name.startsWith(P20_PRINTER));
    }

    /**
     * 判断打印机型号是否H50系列的打印机
     * @param printerName 打印机名字
     * @return 返回真则为H50系列打印机
     */
    public static boolean IsH50SeriesPrinter(String printerName){
        // Prefix test, so an h51 name counts as H50 series here and also as new protocol in
        // IsNewProtocolPrinter.
        String device_name = printerName.toLowerCase(Locale.US);
        return (device_name.startsWith(H50_PRINTER) || device_name.startsWith(H51_PRINTER));
    }

    public float MathFloat(float value, int newScale)
    {
        // Concatenating with an empty string gives the float's shortest decimal text, so
        // BigDecimal rounds what the float prints as; for example 2.345f with scale 2 becomes
        // 2.35, rounded half up.
        BigDecimal bigDecimal = new BigDecimal(value + "");
        return Float.parseFloat(bigDecimal.setScale(newScale, BigDecimal.ROUND_HALF_UP).toString());
    }

    public int MathFloat(float value)
    {
        // Rounds half up to a whole number, away from zero on a tie: 2.5f gives 3 and -2.5f gives
        // -3. NaN or infinity makes the BigDecimal constructor throw NumberFormatException, and a
        // result beyond the int range makes parseInt throw it too.
        BigDecimal bigDecimal = new BigDecimal(value + "");
        return Integer.parseInt(bigDecimal.setScale(0, BigDecimal.ROUND_HALF_UP).toString());
    }

    // 根据打印机DPI计算相对于标签DPI的缩放比例
    private float getPrinterDPIScale(ixvodorPrinterOperateAPI.PrinterDPI hDPI, float basicDPI)
    {
        // Starts at 1 for any non-zero basicDPI, and stays 1 when hDPI is none of the values
        // tested below.
        float result = basicDPI / basicDPI;
        // Each test may overwrite result, but the tested values are distinct, so at most one
        // applies; for example DPI_203_FontArea with a 300 DPI label gives 203 / 300 ≈ 0.677.
        if (hDPI == ixvodorPrinterOperateAPI.PrinterDPI.DPI_203 || hDPI == ixvodorPrinterOperateAPI.PrinterDPI.DPI_203_FontArea)
        {
            result = 203 / basicDPI;
        }
        if (hDPI == ixvodorPrinterOperateAPI.PrinterDPI.DPI_178)
        {
            result = 178 / basicDPI;
        }
        if (hDPI == ixvodorPrinterOperateAPI.PrinterDPI.DPI_288)
        {
            result = 288 / basicDPI;
        }
        // Both 300 DPI variants scale by 300, matching the width choices in CreateDotArray that
        // treat them alike.
        if (hDPI == ixvodorPrinterOperateAPI.PrinterDPI.DPI_300 || hDPI == ixvodorPrinterOperateAPI.PrinterDPI.DPI_300_FontArea)
        {
            result = 300 / basicDPI;
        }
        if (hDPI == ixvodorPrinterOperateAPI.PrinterDPI.DPI_600)
        {
            result = 600 / basicDPI;
        }

        return result;
    }
}
