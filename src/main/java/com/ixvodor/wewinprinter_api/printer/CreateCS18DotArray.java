/*
 * Renders a label description into 1-bit printer dot data. The background and each text, line,
 * rectangle-frame and image block are drawn with separate horizontal and vertical scale factors,
 * turned by offset quarter turns, and composited onto one label bitmap. getNewBlockRect clips each
 * block to the label bounds before it is placed. The label is then centred on a canvas packageSize
 * * 8 pixels wide, cut into horizontal bands of at most 4096 raw bytes, thresholded to one bit per
 * pixel, byte-pair swapped and LZO1X-compressed into ixvodorPrinterByteArrayHelper entries. The
 * static verticalScale is overwritten at the start of every call, and failures are printed and end
 * in a null result.
 */
package com.ixvodor.wewinprinter_api.printer;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;

import com.ixvodor.wewinprinter_api.ixvodorPrinterBlockParamHelper;
import com.ixvodor.wewinprinter_api.ixvodorPrinterByteArrayHelper;
import com.ixvodor.wewinprinter_api.ixvodorPrinterLabelParamHelper;

import java.util.ArrayList;

import org.minilzo.common.LZOUtil;

/**
 * Used as a lazily created singleton; the instance has no fields of its own, and the only mutable
 * state is the static verticalScale.
 */
public class CreateCS18DotArray {

    /**
     * volatile so a thread that reads the reference outside the lock in getInstance sees a fully
     * constructed object.
     */
    private static volatile CreateCS18DotArray instance;

    /**
     * Static, so all callers share it; getDotArrayFromPixelsForCS18 stores its verticalScale
     * argument here on each call, while its own arithmetic uses the parameter, which shadows this
     * field.
     */
    public static float verticalScale = 1.4778326f;   //纵向缩放倍数

    /**
     * 创建单例
     */
    public static CreateCS18DotArray getInstance()
    {
        // The first check skips the lock once the instance exists; the second check inside the
        // lock stops two threads that both saw null from creating two instances.
        if(instance == null){
            synchronized (CreateCS18DotArray.class){
                if(instance == null)
                {
                    instance = new CreateCS18DotArray();
                }
            }
        }
        return instance;
    }


    /**
     * 生成块点阵内容
     * @param printerLabelParamHelper
     * @param paperWidth    纸张宽度（处理后）
     * @param paperHeight   纸张高度（处理后）
     * @param offset        旋转方向：旋转角度为 offset * 90 度
     * @param scale         横向缩放倍数
     * @param verticalScale 纵向缩放倍数
     * @param packageSize   每行字节数（最大打印宽度为 packageSize * 8）
     * @return  数组集合
     */
    public ArrayList<ixvodorPrinterByteArrayHelper> getDotArrayFromPixelsForCS18(ixvodorPrinterLabelParamHelper printerLabelParamHelper, int paperWidth, int paperHeight, int offset, float scale, float verticalScale, int packageSize)
    {
        try {

            // Writes the static field through this; for the rest of the method the parameter of
            // the same name shadows it.
            this.verticalScale = verticalScale;
            ArrayList<ixvodorPrinterByteArrayHelper> cachedDotsArray = new ArrayList<>(); //数组集合实例
            ArrayList<Bitmap> cachedBitmapArray = new ArrayList<>(); //模板集合实例
            // Print width in dots, one bit per dot: packageSize 48 gives 384 dots per row.
            int MaxPrintWidth = packageSize * 8; //最大打印宽度

            /* 获取缩放后标签纸宽高 */
            int labelWidth,labelHeight;
            // For a quarter turn the label's height becomes the printed row direction, so the
            // paper width takes the vertical factor, the paper height takes the horizontal one,
            // and the height is capped at the print width. Example: offset 1, scale 1, paperHeight
            // 500 and MaxPrintWidth 384 give labelHeight 384.
            if(offset == 1 || offset == 3) //旋转90或270度
            {
                labelWidth = ixvodorPrinterManager.getInstance().MathFloat(paperWidth * verticalScale);
                labelHeight = ixvodorPrinterManager.getInstance().MathFloat(paperHeight * scale);

                if(labelHeight > MaxPrintWidth)
                {
                    labelHeight = MaxPrintWidth;
                }
            }
            else
            {
                // Unrotated or half-turned labels keep their axes, so here the width is the
                // dimension limited to the print width.
                labelWidth = ixvodorPrinterManager.getInstance().MathFloat(paperWidth * scale);
                labelHeight = ixvodorPrinterManager.getInstance().MathFloat(paperHeight * verticalScale);

                if(labelWidth > MaxPrintWidth)
                {
                    labelWidth = MaxPrintWidth;
                }
            }

            // Adds anti-aliasing and bitmap filtering to draws on any canvas it is set on; it is
            // used on the label canvas, on non-text block canvases and on the final canvas.
            PaintFlagsDrawFilter pfd = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

            /* 设置标签原图(含背景图片) */
            Bitmap originBitmap;
            // The background is stretched to the scaled label size; without one, a transparent
            // ARGB_8888 bitmap of that size is used.
            if (printerLabelParamHelper.getBackground() != null) {
                originBitmap = Bitmap.createScaledBitmap(printerLabelParamHelper.getBackground(), labelWidth,
                        labelHeight, true);
            } else {
                originBitmap = Bitmap.createBitmap(labelWidth, labelHeight, Bitmap.Config.ARGB_8888);
            }

            Matrix matrixOrigin = new Matrix();
            // Rotating around the centre with createBitmap yields a bitmap sized to the rotated
            // bounds, so for offset 1 or 3 its width and height are labelHeight and labelWidth.
            matrixOrigin.setRotate(offset * 90, originBitmap.getWidth() / 2, originBitmap.getHeight() / 2);

            Bitmap originBitmap2 = Bitmap.createBitmap(originBitmap, 0, 0, originBitmap.getWidth(),
                    originBitmap.getHeight(), matrixOrigin, true);

            // A Canvas needs a mutable bitmap, and createBitmap can return an immutable one, for
            // example the source itself when the matrix changes nothing.
            if (!originBitmap2.isMutable()) originBitmap2 = originBitmap2.copy(Bitmap.Config.ARGB_8888, true);
            Canvas canvas = new Canvas(originBitmap2);
            // Without a background the label is filled white so empty areas print no dots; with
            // one, drawing TRANSPARENT in the default source-over mode leaves the background
            // pixels unchanged.
            if (printerLabelParamHelper.getBackground() == null) {
                canvas.drawColor(Color.WHITE);
            } else {
                canvas.drawColor(Color.TRANSPARENT);
            }

            canvas.setDrawFilter(pfd);

            try
            {
                // Blocks are drawn in list order, so later blocks cover earlier ones where they
                // overlap; an exception that escapes one block aborts the whole label through the
                // catch below.
                for (int i = 0; i < printerLabelParamHelper.getBlockParamList().size(); i++) {

                    //region 生成块图片

                    ixvodorPrinterBlockParamHelper blockParamHelper = printerLabelParamHelper.getBlockParamList().get(i);
                    Paint blockPaint = blockParamHelper.getPaint();
                    // Angles over 360 wrap, so 450 becomes 90, but Java's % keeps the sign, so -90
                    // stays -90.
                    float blockRotation = blockParamHelper.getRotation() % 360;//获取旋转角度

                    /* 获取块的大小 */
                    float blockWidth = blockParamHelper.getWidth(); // 块的宽度
                    float blockHeight = blockParamHelper.getHeight(); // 块的高度

                    /* 获取块的坐标 */
                    float blockLeft = blockParamHelper.getLeft();
                    float blockTop = blockParamHelper.getTop();

                    /* 若为文本，计算宽度 */
                    if (blockParamHelper.getViewType() == ixvodorPrinterBlockParamHelper.ViewTypeEnum.text) {
                        String[] text = blockParamHelper.getBlockTextParamList();
                        if (text == null) {
                            continue;
                        }

                        for (String string : text) {
                            float strWidth = blockPaint.measureText(string);
                            if (strWidth > blockWidth) {
                                blockWidth = strWidth;
                            }
                        }
                    }

                    int blockWidthInt = ixvodorPrinterManager.getInstance().MathFloat(blockWidth);
                    int blockHeightInt = ixvodorPrinterManager.getInstance().MathFloat(blockHeight);

                    /* 转换Int类型 */
                    int blockLeftInt = ixvodorPrinterManager.getInstance().MathFloat(blockLeft);
                    int blockTopInt = ixvodorPrinterManager.getInstance().MathFloat(blockTop);

                    /* 重赋块的坐标(根据缩放比例) */
                    if (offset == 1 || offset == 3) {
                        blockLeftInt = ixvodorPrinterManager.getInstance().MathFloat(blockLeftInt * verticalScale);
                        blockTopInt = ixvodorPrinterManager.getInstance().MathFloat(blockTopInt * scale);
                    } else {
                        blockLeftInt = ixvodorPrinterManager.getInstance().MathFloat(blockLeftInt * scale);
                        blockTopInt = ixvodorPrinterManager.getInstance().MathFloat(blockTopInt * verticalScale);
                    }
                    /* 计算块图层的宽高(根据旋转角度) */
                    float rotationTemp = (blockRotation + (offset * 90)) % 360;
                    int blockBitmapWidth, blockBitmapHeight;
                    if (rotationTemp == 90 || rotationTemp == 270) {
                        blockBitmapWidth = ixvodorPrinterManager.getInstance().MathFloat(blockWidthInt * verticalScale);
                        blockBitmapHeight = ixvodorPrinterManager.getInstance().MathFloat(blockHeightInt * scale);
                    } else {
                        blockBitmapWidth = ixvodorPrinterManager.getInstance().MathFloat(blockWidthInt * scale);
                        blockBitmapHeight = ixvodorPrinterManager.getInstance().MathFloat(blockHeightInt * verticalScale);
                    }

                    // createBitmap rejects a zero or negative size, so blocks that scale down to
                    // nothing are skipped.
                    if (blockBitmapWidth <= 0 || blockBitmapHeight <= 0)
                        continue;

                    /* 创建块图层 */
                    Bitmap blockBitmap = Bitmap.createBitmap(blockBitmapWidth, blockBitmapHeight, Bitmap.Config.ARGB_8888);
                    /* 将块图片画至块图层，根据旋转角度，设置不同的缩放比例 */
                    Canvas blockCanvas = new Canvas(blockBitmap);
                    blockCanvas.drawColor(Color.TRANSPARENT);
                    // Scaling the canvas lets the content be drawn in unscaled block units while
                    // still filling the scaled bitmap.
                    if (rotationTemp == 90 || rotationTemp == 270) {
                        blockCanvas.scale(verticalScale, scale);
                    } else {
                        blockCanvas.scale(scale, verticalScale);
                    }

                    /* 块抗锯齿 */
                    if (blockParamHelper.getViewType() != ixvodorPrinterBlockParamHelper.ViewTypeEnum.text) {
                        blockCanvas.setDrawFilter(pfd);
                    }

                    // Errors while drawing text are only printed; the block is still rotated and
                    // placed, possibly blank.
                    try {
                        /* 绘制文本，针对不同的对齐方式，默认左对齐 */
                        if (blockParamHelper.getViewType() == ixvodorPrinterBlockParamHelper.ViewTypeEnum.text) {
                            String[] paramList = blockParamHelper.getBlockTextParamList();
                            if (paramList == null) {
                                continue;
                            }
                            /* 关闭抗锯齿 */
                            blockPaint.setAntiAlias(false);
                            blockPaint.setDither(false);

                            /* 坐标点从block视野左上角算起 */
                            float startX = 0;
                            float startY;
                            float baseLine;
                            float startHeight;
                            /* 获取字体度量 */
                            Paint.FontMetrics m = blockPaint.getFontMetrics();
                            /* 计算实际行数 */
                            float preLineHeight = m.descent - m.ascent + m.leading;
                            int curLines = Math.round(blockHeightInt / preLineHeight);

                            if (curLines < 1){
                                curLines = 1;
                            }
                            if (curLines > paramList.length) {
                                curLines = paramList.length;
                            }
                            //计算行高
                            int eachLineHeight = blockHeightInt / curLines;
                            /* 每段文字所占矩形 */
                            Rect targetRect = new Rect(0, 0, blockWidthInt, eachLineHeight);

                            /* 文字垂直居中显示 */
                            baseLine = targetRect.top + (targetRect.bottom - targetRect.top - m.bottom + m.top) / 2 - m.top;

                            // 基线到行底部的距离
                            startHeight = targetRect.height() - baseLine;
                            // 设置坐标
                            startY = baseLine;

                            // Each step adds baseLine + startHeight, which equals the slot height,
                            // so baselines fall one slot apart (24, 54, and so on in the example
                            // above). Only the first curLines entries are drawn, and a null entry
                            // is skipped without moving startY.
                            for (int j = 0; j < curLines; j++) {
                                String text = paramList[j];
                                if (text == null) {
                                    continue;
                                }

                                /* 为每行文字设置对齐方式 */
                                switch (blockParamHelper.getPaintTextAlign()) {
                                    case CENTER:
                                        startX = blockWidthInt / 2;
                                        break;
                                    case RIGHT:
                                        startX = blockWidthInt;
                                        break;
                                    default:
                                        break;
                                }

                                /* 将文本画到canvas上 */
                                blockCanvas.drawText(text, startX, startY, blockPaint);
                                startY += baseLine + startHeight;
                            }
                        }
                    } catch (Exception e) {
                        System.out.println("重写文本至图片异常，原因：" + e.toString());
                    }

                    /* 若块为线或矩形框，则绘制线条 */
                    ixvodorPrinterBlockParamHelper.ViewTypeEnum viewType = blockParamHelper.getViewType();
                    // Any view type whose string form ends in "line" takes this branch;
                    // rectangle_line draws a frame, and every other such type draws a single
                    // horizontal line along the top.
                    if (viewType.toString().endsWith("line")) {
                        try {
                            Paint linePaint = new Paint();
                            linePaint.setStrokeWidth(blockParamHelper.getLineWidth());
                            linePaint.setAntiAlias(true);
                            linePaint.setStyle(Paint.Style.STROKE);

                            // The stroke is centred on the path, so the path is pulled in by half
                            // the line width to keep the stroke inside the block.
                            float halfLineWidth = blockParamHelper.getLineWidth() / 2; // 线条宽度的一半，绘制线条时需将线往内移

                            /* 创建路径path */
                            Path path = new Path();

                            if (blockParamHelper.getViewType() == ixvodorPrinterBlockParamHelper.ViewTypeEnum.rectangle_line) { // 根据不同的线条类型绘制线条
                                int regionLeft = 0;
                                // Frame corners are traced clockwise from the top left. Example:
                                // width 100, height 40 and line width 4 give a half width of 2,
                                // right about 98 and bottom about 38, so the path runs (0,2),
                                // (98,2), (98,38), (2,38) and back to (2,2).
                                int regionRight = ixvodorPrinterManager.getInstance().MathFloat(blockWidth + regionLeft - halfLineWidth);
                                int regionTop = 0;
                                int regionBottom = ixvodorPrinterManager.getInstance().MathFloat(blockHeight + regionTop + halfLineWidth - halfLineWidth * 2);
                                // 绘制path
                                path.moveTo(regionLeft, regionTop + halfLineWidth);
                                path.lineTo(regionRight, regionTop + halfLineWidth);
                                path.lineTo(regionRight, regionBottom);
                                path.lineTo(regionLeft + halfLineWidth, regionBottom);
                                path.lineTo(regionLeft + halfLineWidth, regionTop + halfLineWidth);
                            } else {
                                /* 水平线 */
                                float regionLeft = 0;
                                float regionTop = 0;
                                // The horizontal line spans the full unscaled block width, half a
                                // line width below the top.
                                float regionRight = blockWidth + regionLeft;
                                path.moveTo(regionLeft, regionTop + halfLineWidth);
                                path.lineTo(regionRight, regionTop + halfLineWidth);
                            }
                            blockCanvas.drawPath(path, linePaint);
                        } catch (Exception e) {
                            System.out.println("重绘线、线框至图片异常，原因：" + e.toString());
                        }
                    }

                    // Image blocks draw a mutable ARGB_8888 copy of the block's bitmap and recycle
                    // only that copy. A missing bitmap, or a copy or draw that fails, skips the
                    // block.
                    if (blockParamHelper.getViewType() == ixvodorPrinterBlockParamHelper.ViewTypeEnum.image) {
                        boolean canDraw = false;

                        Paint imagePaint = new Paint();
                        imagePaint.setStrokeWidth(1);
                        imagePaint.setAntiAlias(true);
                        imagePaint.setStyle(Paint.Style.FILL);

                        if (blockParamHelper.getBitmap() == null) {
                            continue;
                        }
                        /* 获取块原始图像 */
                        Bitmap bitmap = blockParamHelper.getBitmap().copy(Bitmap.Config.ARGB_8888, true);
                        if (bitmap == null) {
                            continue;
                        }
                        try {
                            /* 根据缩放倍数生成矩阵 */
                            Matrix matrix = new Matrix();
                            // The image is shrunk by imageScaleMultiple and centred in the
                            // unscaled block area. Example: a 300 by 150 bitmap with multiple 2 in
                            // a 200 by 100 block becomes 150 by 75, with dx 25 and dy 12.5.
                            matrix.postScale(1 / blockParamHelper.getImageScaleMultiple(), 1 / blockParamHelper.getImageScaleMultiple());
                            /* 同时设置对齐参数 */
                            float dx = (blockWidthInt - bitmap.getWidth() / blockParamHelper.getImageScaleMultiple()) / 2;
                            float dy = (blockHeightInt - bitmap.getHeight() / blockParamHelper.getImageScaleMultiple()) / 2;
                            matrix.postTranslate(dx, dy);

                            /* 将图片画到canvas上 */
                            blockCanvas.drawBitmap(bitmap, matrix, imagePaint);
                            matrix.postTranslate(-dx, -dy);
                            canDraw = true;
                        } catch (Exception e) {
                            System.out.println("重写图像至图片异常，原因：" + e.toString());
                        } finally {
                            // 回收图片资源
                            if (!bitmap.isRecycled()) {
                                bitmap.recycle();
                            }
                        }
                        // 若canvas成功将块绘制至图片上，则进行块裁剪合图操作
                        if (!canDraw) {
                            continue;
                        }
                    }

                    /* 将块图片根据旋转角度转换图片 */
                    Matrix matrixRotate = new Matrix();
                    // Rotating around the centre with createBitmap gives a bitmap sized to the
                    // rotated bounds, so angles that are not quarter turns produce a larger bitmap
                    // than the block.
                    matrixRotate.setRotate(blockRotation, blockBitmap.getWidth() / 2, blockBitmap.getHeight() / 2);
                    Bitmap bitmapRotate = Bitmap.createBitmap(blockBitmap, 0, 0, blockBitmap.getWidth(), blockBitmap.getHeight(), matrixRotate, true);

                    // Clips the placed block to the label in unrotated label coordinates; an empty
                    // intersection means the block lies wholly outside the label and is dropped.
                    Rect rect = new Rect(0, 0, labelWidth, labelHeight);
                    Rect rect2 = new Rect(blockLeftInt, blockTopInt, blockLeftInt + bitmapRotate.getWidth(), blockTopInt + bitmapRotate.getHeight());
                    Rect rectNew = getNewBlockRect(rect, rect2);
                    if (rectNew.isEmpty())
                    {
                        if (!bitmapRotate.isRecycled()) {
                            bitmapRotate.recycle();
                        }
                        continue;
                    }

                    // Crops out the visible part, offset by how far the label edge cuts into the
                    // block. Example: blockLeftInt -10 with a 50-wide block on a 100-wide label
                    // gives rectNew 0..40, so the crop starts 10 pixels in and is 40 wide.
                    Bitmap bitmapRotateS = Bitmap.createBitmap(bitmapRotate, rectNew.left - blockLeftInt,
                            rectNew.top - blockTopInt, rectNew.width(), rectNew.height(), null, true);

                    if (bitmapRotate != null && !bitmapRotate.isRecycled()) {
                        bitmapRotate.recycle();
                    }
                    //endregion

                    //region 块图片裁剪覆盖至标签图片里

                    /* 将块图片根据offset来旋转见图 */
                    Matrix matrixRotateS = new Matrix();
                    // Turns the cropped block by the same quarter turns as the label so it matches
                    // the rotated label bitmap.
                    matrixRotateS.setRotate(offset * 90, bitmapRotateS.getWidth() / 2, bitmapRotateS.getHeight() / 2);
                    Bitmap bitmapRotateS2 = Bitmap.createBitmap(bitmapRotateS, 0, 0, bitmapRotateS.getWidth(), bitmapRotateS.getHeight(), matrixRotateS, true);

                    // Destination of the cropped piece in the rotated label, with x =
                    // max(blockLeftInt, 0), y = max(blockTopInt, 0) and w, h the clipped size. It
                    // is (x, y) for offset 0, (labelHeight - y - h, x) for one clockwise quarter
                    // turn, (labelWidth - x - w, labelHeight - y - h) for a half turn, and (y,
                    // labelWidth - x - w) for three quarters. Example: a 200 by 100 label with a
                    // 50 by 30 piece at (20,10) and offset 1 places it at (60,20).
                    int left1 = blockLeftInt < 0 ? 0 : blockLeftInt, top1 = blockTopInt < 0 ? 0 : blockTopInt;

                    int left2 = blockTopInt < 0 ? 0 : blockTopInt, top2 = labelWidth - (blockLeftInt < 0 ? 0 : blockLeftInt) - rectNew.width();

                    int left3 = labelWidth - (blockLeftInt < 0 ? 0 : blockLeftInt) - rectNew.width(), top3 = labelHeight - (blockTopInt < 0 ? 0 : blockTopInt) - rectNew.height();

                    int left4 = labelHeight - (blockTopInt < 0 ? 0 : blockTopInt) - rectNew.height(), top4 = blockLeftInt < 0 ? 0 : blockLeftInt;

                    /* 若块坐标为负数则默认为0 */
                    Point p = new Point(0, 0);
                    switch (offset) {
                        case 1:
                            p.x = left4;
                            p.y = top4;
                            break;
                        case 2:
                            p.x = left3;
                            p.y = top3;
                            break;
                        case 3:
                            p.x = left2;
                            p.y = top2;
                            break;
                        default:
                            p.x = left1;
                            p.y = top1;
                            break;
                    }
                    // Clamping keeps the draw origin inside the label.
                    if(p.x < 0)
                    {
                        p.x = 0;
                    }
                    if(p.y < 0)
                    {
                        p.y = 0;
                    }

                    /* 敲上标签 */
                    canvas.drawBitmap(bitmapRotateS2, p.x, p.y, null);

                    if (!bitmapRotateS2.isRecycled()) {
                        bitmapRotateS2.recycle();
                    }
                    //endregion
                }
            }
            catch (Exception ex)
            {
                // One failing block discards the whole label: nothing is encoded and null is
                // returned.
                System.out.println("生成块点阵内容异常，原因：" + ex.toString());
                return null;
            }

            //region 块图片合到标签图片成功，进行裁剪，并生产点阵数组
            Bitmap bitmap = Bitmap.createBitmap(MaxPrintWidth, originBitmap2.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(bitmap);
            c.drawColor(Color.TRANSPARENT);
            c.setDrawFilter(pfd);
            int lf = (MaxPrintWidth - originBitmap2.getWidth()) / 2 < 0 ? 0 :  (MaxPrintWidth - originBitmap2.getWidth()) / 2;
            c.drawBitmap(originBitmap2, lf, 0, null);

            /* 回收资源 */
            if (originBitmap2 != null && !originBitmap2.isRecycled()) {
                originBitmap2.recycle();
            }
            // The list holds this single composed bitmap; the loop below encodes and recycles it,
            // which also recycles bitmap because they are the same object.
            cachedBitmapArray.add(bitmap);

            //重置高度
            if (offset == 1 || offset == 3) {
                labelHeight = labelWidth;
            }

            for (int k = 0; k < cachedBitmapArray.size(); k++) {
                Bitmap temp = cachedBitmapArray.get(k);

                /* 保存图片 */
                ixvodorPrinterManager.getInstance().saveDebugImage(temp);

                int left = 0; //左边

                // The width is capped at the print width and the height at the label height, so
                // rows below the label are not encoded.
                int newWidth = temp.getWidth() > MaxPrintWidth ? MaxPrintWidth : temp.getWidth(); //校准宽度
                int newHeight = temp.getHeight() > labelHeight ? labelHeight : temp.getHeight();
                byte[] pixelBytes = new byte[0];
                Bitmap bitmapNew = null;

                // Bytes per row, rounded up: 384 dots give 48 bytes and 20 dots give 3.
                int lineByteLimit = newWidth / 8;
                if(newWidth % 8 > 0)
                {
                    lineByteLimit++;
                }
                // Each band holds as many whole rows as fit in 4096 raw bytes. Example: 48 bytes
                // per row gives 85 rows per band (4080 bytes), so 300 rows make bands of 85, 85,
                // 85 and 45. A row wider than 4096 bytes makes eachCutLinesLimit 0, so the
                // division throws and the method returns null; zero rows give no bands and an
                // empty list.
                int pointLimit = 4096;  //单条指令，最大字节数限制
                int eachCutLinesLimit = pointLimit / lineByteLimit; //最多纵向Y行
                int outLoop = newHeight / eachCutLinesLimit; //循环次数（外层最大循环多少次）
                if(newHeight % eachCutLinesLimit > 0)
                {
                    outLoop++;
                }
                int outLimit = eachCutLinesLimit;//外层循环限制参数
                for(int e = 0; e < outLoop; e++)
                {
                    // The last band takes the remaining rows, which equals the full limit when the
                    // height divides evenly.
                    if(e == outLoop-1)
                    {
                        outLimit = newHeight - (e * eachCutLinesLimit);
                    }

                    //获取x*Y的矩形
                    int topY = e * eachCutLinesLimit;
                    /* 剪裁图片，获得块图片 */
                    bitmapNew = Bitmap.createBitmap(temp, left, topY, newWidth, outLimit);
                    if (bitmapNew != null) {

                        pixelBytes = new byte[lineByteLimit * outLimit];//每隔8个像素占1个字节

                        int[] pixels = new int[newWidth * outLimit];

                        bitmapNew.getPixels(pixels, 0, newWidth, 0, 0, newWidth, bitmapNew.getHeight());

                        /* 遍历pixels */
                        for (int h = 0; h < outLimit; h++)//高
                        {
                            StringBuilder sb = new StringBuilder();

                            for (int n = 0; n < newWidth; n++)//宽
                            {
                                //跳出第二层循环的判断条件
                                if (h * newWidth + n > pixels.length) {
                                    break;
                                }
                                int pixel = pixels[h * newWidth + n];

                                // 分离各个颜色分量
                                // 获取透明度
                                int alpha = (pixel & 0xFF000000) >> 24;
                                // 获取红色分量
                                int red = (pixel & 0xFF0000) >> 16;
                                // 获取绿色分量
                                int green = (pixel & 0xFF00) >> 8;
                                // 获取蓝色分量
                                int blue = (pixel & 0xFF);

                                // Rebuilds the pixel with its alpha unchanged and each colour
                                // channel snapped to 0 or 0xFF at 128. The bits that the
                                // arithmetic shift sign-extends into alpha are pushed out by the
                                // three 8-bit shifts. Example: 0xFF808080 becomes 0xFFFFFFFF and
                                // 0xFF7F7F7F becomes 0xFF000000.
                                int result = 0x00000000;
                                result = (result | alpha) << 8
                                        | (red >= 128 ? 0xff : 0x00);
                                result = (result << 8)
                                        | (green >= 128 ? 0xff : 0x00);
                                result = (result << 8) | (blue >= 128 ? 0xff : 0x00);

                                // Only fully transparent black and opaque white print nothing; any
                                // other snapped value, including partly transparent pixels,
                                // becomes a dot.
                                if (result != Color.TRANSPARENT && result != Color.WHITE) {
                                    sb.append("1");
                                } else {
                                    sb.append("0");
                                }

                                /* 每行不足8位，后面补0 */
                                if (n == newWidth - 1 && sb.length() < 8) {
                                    int zerocount = 8 - sb.length();
                                    for (int a = 0; a < zerocount; a++) {
                                        sb.append("0");
                                    }
                                }

                                // A group of 8 bits becomes one byte, with the leftmost pixel as
                                // its most significant bit.
                                if (sb.length() == 8) {
                                    // 将一个字节的二进制数转换为byte数据类型
                                    int textInt = Integer.parseInt(sb.toString(), 2);
                                    /* 计算当前字节在数组中的位置：每8个像素为1个字节 */
                                    int index = 0, b = n, letterIndex = (b + 7) / 8 * 8;
                                    // The byte's position in the row is ceil(n / 8) - 1 for the
                                    // pixel that completed it, plus the row offset. Example: n 7
                                    // gives 0, n 15 gives 1, and the padded n 19 of a 20-dot row
                                    // gives 2.
                                    index = (letterIndex + 1) / 8 - 1 + lineByteLimit * h;

                                    pixelBytes[index] = (byte) (textInt & 0xFF);//赋值给当前字节

                                    //每攒满2个字节，调换这2个字节的位置
                                    if ((index + 1) % 2 == 0) {
                                        //调换字节位置 例如：01FF-->FF01     00AA-->AA00

                                        byte temp1 = pixelBytes[index - 1];
                                        pixelBytes[index - 1] = pixelBytes[index];
                                        pixelBytes[index] = temp1;
                                    }

                                    // A fresh builder starts the next byte; its length is what
                                    // marks a complete byte.
                                    sb = new StringBuilder();
                                }
                            }
                        }

                        ixvodorPrinterByteArrayHelper dotArray;

                        dotArray = new ixvodorPrinterByteArrayHelper();

                        // Each entry describes one band: the full print width, its row count, its
                        // first row, and the packed bits compressed with LZO1X.
                        dotArray.setWidth(newWidth);
                        dotArray.setHeight(outLimit);
                        dotArray.setLeft(0);
                        dotArray.setTop(topY);
                        dotArray.setByteArray(LZOUtil.lzo1xCompress(pixelBytes));

                        cachedDotsArray.add(dotArray);

                        /* 释放资源 */
                        if (bitmapNew != null && !bitmapNew.isRecycled()) {
                            bitmapNew.recycle();
                        }
                    }
                }

                /* 释放资源 */
                if (temp != null && !temp.isRecycled()) {
                    temp.recycle();
                }
            }

            cachedBitmapArray.clear();

            // On success the caller's background bitmap is recycled and removed from the helper,
            // so the helper no longer carries a background afterwards.
            if(printerLabelParamHelper.getBackground() != null && !printerLabelParamHelper.getBackground().isRecycled())
            {
                printerLabelParamHelper.getBackground().recycle();
                printerLabelParamHelper.setBackground(null);
            }

            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }

            // Entries are ordered by band, from the top of the label down.
            return cachedDotsArray;
            //endregion

        }catch (Exception e){
            // Any exception outside the block loop is printed, and the method then returns null.
            System.out.println("生成块点阵内容异常，原因：" + e.toString());
        }

        return null;
    }

    /**
     * 获取新的块矩形
     */
    private Rect getNewBlockRect(Rect srcRect, Rect blockRect) {
        Rect newBlockRect = new Rect(0, 0, 0, 0);
        try {
            if (srcRect.isEmpty() || blockRect.isEmpty()) {
                return newBlockRect;
            }
            /* 获得交集矩形 */
            newBlockRect.setIntersect(srcRect, blockRect);

            return newBlockRect;
        } catch (Exception ex) {
            System.out.println("获取块在模板中的区域异常，原因：" + ex.getMessage());

            return newBlockRect;
        }
    }


}
