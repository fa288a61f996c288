/*
 * Mutable description of one label for the print pipeline. Sizes are in pixels at the stated DPIs.
 * Blocks are added straight to the list that getBlockParamList returns, since the class has no
 * setter for it. The background stays null unless set.
 */
package com.ixvodor.wewinprinter_api;

import android.graphics.Bitmap;

import java.util.ArrayList;

/**
 * One label to print: its size in label pixels, the DPI it was laid out for, an optional
 * background and its blocks.
 */
public class ixvodorPrinterLabelParamHelper {
    private int labelWidth;
    private int labelHeight;
    /**
     * Both DPIs default to 203 until a caller sets the printer's real values.
     */
    private ixvodorPrinterOperateAPI.PrinterDPI horizontalDPI = ixvodorPrinterOperateAPI.PrinterDPI.DPI_203;
    private ixvodorPrinterOperateAPI.PrinterDPI verticalDPI = ixvodorPrinterOperateAPI.PrinterDPI.DPI_203;
    private Bitmap background;
    /**
     * The same list object is always returned, so additions made through the getter are kept in
     * this label.
     */
    private final ArrayList<ixvodorPrinterBlockParamHelper> blockParamList = new ArrayList<>();

    public int getLabelWidth() {
        return labelWidth;
    }

    public void setLabelWidth(int labelWidth) {
        this.labelWidth = labelWidth;
    }

    public int getLabelHeight() {
        return labelHeight;
    }

    public void setLabelHeight(int labelHeight) {
        this.labelHeight = labelHeight;
    }

    public ixvodorPrinterOperateAPI.PrinterDPI getHorizontalDPI() {
        return horizontalDPI;
    }

    public void setHorizontalDPI(ixvodorPrinterOperateAPI.PrinterDPI horizontalDPI) {
        this.horizontalDPI = horizontalDPI;
    }

    public ixvodorPrinterOperateAPI.PrinterDPI getVerticalDPI() {
        return verticalDPI;
    }

    public void setVerticalDPI(ixvodorPrinterOperateAPI.PrinterDPI verticalDPI) {
        this.verticalDPI = verticalDPI;
    }

    public Bitmap getBackground() {
        return background;
    }

    public void setBackground(Bitmap background) {
        this.background = background;
    }

    /**
     * Returns the live list itself; callers add blocks to it directly.
     */
    public ArrayList<ixvodorPrinterBlockParamHelper> getBlockParamList() {
        return blockParamList;
    }
}
