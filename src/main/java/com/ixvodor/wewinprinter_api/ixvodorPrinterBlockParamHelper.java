package com.ixvodor.wewinprinter_api;

import android.graphics.Bitmap;
import android.graphics.Paint;

/**
 * One block of a label: a text, an image or a line, with its place, size and rotation in label
 * pixels.
 */
public class ixvodorPrinterBlockParamHelper {

    public enum ViewTypeEnum {
        text,
        image,
        line,
        rectangle_line
    }

    private ViewTypeEnum viewType = ViewTypeEnum.text;
    private float left;
    private float top;
    private float width;
    private float height;
    private float rotation;
    private Paint paint = new Paint();
    private Paint.Align paintTextAlign = Paint.Align.LEFT;
    private String[] blockTextParamList;
    private float lineWidth = 1;
    private Bitmap bitmap;
    private float imageScaleMultiple = 1;

    public ViewTypeEnum getViewType() {
        return viewType;
    }

    public void setViewType(ViewTypeEnum viewType) {
        this.viewType = viewType;
    }

    public float getLeft() {
        return left;
    }

    public void setLeft(float left) {
        this.left = left;
    }

    public float getTop() {
        return top;
    }

    public void setTop(float top) {
        this.top = top;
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

    public void setRotation(float rotation) {
        this.rotation = rotation;
    }

    public Paint getPaint() {
        return paint;
    }

    public void setPaint(Paint paint) {
        this.paint = paint;
    }

    public Paint.Align getPaintTextAlign() {
        return paintTextAlign;
    }

    /**
     * Also sets the paint's alignment, which the builders rely on to anchor CENTER and RIGHT text.
     */
    public void setPaintTextAlign(Paint.Align paintTextAlign) {
        this.paintTextAlign = paintTextAlign;
        paint.setTextAlign(paintTextAlign);
    }

    public String[] getBlockTextParamList() {
        return blockTextParamList;
    }

    public void setBlockTextParamList(String[] blockTextParamList) {
        this.blockTextParamList = blockTextParamList;
    }

    public float getLineWidth() {
        return lineWidth;
    }

    public void setLineWidth(float lineWidth) {
        this.lineWidth = lineWidth;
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

    public void setImageScaleMultiple(float imageScaleMultiple) {
        this.imageScaleMultiple = imageScaleMultiple;
    }
}
