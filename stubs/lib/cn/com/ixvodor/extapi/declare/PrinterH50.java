// Stand-in for the old H50 printer's maker driver: "prints" each page as a PNG in <tmp>/PrinterH50.
package cn.com.ixvodor.extapi.declare;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PrinterH50 {
    private final PrinterW10 output = new PrinterW10();

    public static HashMap<String, Object> GetPrintHashMap(Bitmap bitmap) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("bitmap", bitmap);
        return map;
    }

    /** Prints the pages at width × height dots; returns 3 when done, 0 otherwise. */
    public int PrintContent_H50(ArrayList<HashMap<String, Object>> pages, int copies, Context context, int width, int height, int ddfGap) {
        List<Bitmap> bitmaps = new ArrayList<>();
        for (HashMap<String, Object> page : pages) {
            Bitmap bitmap = (Bitmap) page.get("bitmap");
            if (bitmap == null || width <= 0 || height <= 0) return 0;
            bitmaps.add(Bitmap.createScaledBitmap(bitmap, width, height, false));
        }
        return output.printPages(new File(System.getProperty("java.io.tmpdir"), "PrinterH50"), bitmaps, copies) ? PrinterW10.PRINT_OK : 0;
    }

    public void Close() {
        output.Close();
    }
}
