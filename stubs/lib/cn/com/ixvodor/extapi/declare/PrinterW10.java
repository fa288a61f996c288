// Stand-in for the W10 printer's maker driver: "prints" each page as a PNG in <tmp>/PrinterW10.
package cn.com.ixvodor.extapi.declare;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

public class PrinterW10 {
    /** The driver's code for a finished print. */
    public static final int PRINT_OK = 3;
    private int printed = 0;

    /** Writes copies × pages PNGs; returns PRINT_OK, or 0 when a page can't be written. */
    public int LabelPrint(List<Bitmap> pages, int copies) {
        return printPages(new File(System.getProperty("java.io.tmpdir"), "PrinterW10"), pages, copies) ? PRINT_OK : 0;
    }

    boolean printPages(File dir, List<Bitmap> pages, int copies) {
        if (!dir.isDirectory() && !dir.mkdirs()) return false;
        for (int c = 0; c < copies; c++) {
            for (Bitmap page : pages) {
                try (FileOutputStream out = new FileOutputStream(new File(dir, "page" + (++printed) + ".png"))) {
                    if (!page.compress(Bitmap.CompressFormat.PNG, 100, out)) return false;
                } catch (Exception e) {
                    return false;
                }
            }
        }
        return true;
    }

    public void Close() {
        printed = 0;
    }
}
