package com.ixvodor.wewinprinter_utils;

import android.graphics.Bitmap;

import java.io.FileOutputStream;

/**
 * Bitmap file helpers.
 */
public class ixvodorPrinterBitmapHelper {

    /**
     * Writes the bitmap as a PNG file; a failure is logged and nothing is written.
     */
    public static void savePic(Bitmap bitmap, String path) {
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            System.out.println("保存图片失败，原因：" + e.getMessage());
        }
    }
}
