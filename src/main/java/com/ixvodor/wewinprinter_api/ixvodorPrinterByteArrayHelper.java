/*
 * A plain holder of one raster band: its size, offset and bytes. Every field stays 0 or null until
 * set.
 */
package com.ixvodor.wewinprinter_api;

/**
 * One band of a label's raster: its place on the label and its (possibly compressed) bytes.
 */
public class ixvodorPrinterByteArrayHelper {
    private int width;
    private int height;
    /**
     * left and top place the band on the label, in the same pixel units as width and height.
     */
    private int left;
    private int top;
    private byte[] byteArray;

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getLeft() {
        return left;
    }

    public void setLeft(int left) {
        this.left = left;
    }

    public int getTop() {
        return top;
    }

    public void setTop(int top) {
        this.top = top;
    }

    public byte[] getByteArray() {
        return byteArray;
    }

    public void setByteArray(byte[] byteArray) {
        this.byteArray = byteArray;
    }
}
