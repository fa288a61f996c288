package com.ixvodor.wewinprinter_api;

import android.graphics.Bitmap;
import android.graphics.Paint;

/**
 * One block of a label, as the builders draw it: a text, an image or a line, with its place, size
 * and rotation in label pixels. Pages come as one image block; what they don't set keeps the
 * values of an unrotated block at the label's corner.
 */
public class ixvodorPrinterBlockParamHelper {

    public enum ViewTypeEnum {
        text,
        image,
        line,
        rectangle_line
    }

    private ViewTypeEnum viewType = ViewTypeEnum.text;
    private final float left = 0;
    private final float top = 0;
    private float width;
    private float height;
    private final float rotation = 0;
    private final Paint paint = new Paint();
    private final Paint.Align paintTextAlign = Paint.Align.LEFT;
    private final String[] blockTextParamList = null;
    private final float lineWidth = 1;
    private Bitmap bitmap;
    private final float imageScaleMultiple = 1;

    public ViewTypeEnum getViewType() {
        return viewType;
    }

    public void setViewType(ViewTypeEnum viewType) {
        this.viewType = viewType;
    }

    public float getLeft() {
        return left;
    }

    public float getTop() {
        return top;
    }

    public float getWidth() {
        return width;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    public float getHeight() {
        return height;
    }

    public void setHeight(float height) {
        this.height = height;
    }

    public float getRotation() {
        return rotation;
    }

    public Paint getPaint() {
        return paint;
    }

    public Paint.Align getPaintTextAlign() {
        return paintTextAlign;
    }

    public String[] getBlockTextParamList() {
        return blockTextParamList;
    }

    public float getLineWidth() {
        return lineWidth;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public float getImageScaleMultiple() {
        return imageScaleMultiple;
    }
}
