/*
 * Renders every block of a label (text, strokes, rectangle frames, images) onto one canvas that is
 * maxNumberOfByte*8 dots wide. It then cuts that canvas into horizontal strips, packs each strip
 * to one bit per dot and LZO1X-compresses it. getDotArrayFromPixelsForP70S does the work. Each
 * block is drawn into its own bitmap scaled by dpi_scale and verticalScale, rotated by its own
 * angle, and clipped to the label area with getNewBlockRect. It is then turned by the label
 * orientation and merged onto the shared canvas with DARKEN. pixelsToByteArray converts each
 * strip's ARGB pixels into the packed bytes.
 */
package com.ixvodor.wewinprinter_api.printer;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;

import com.ixvodor.wewinprinter_api.ixvodorPrinterBlockParamHelper;
import com.ixvodor.wewinprinter_api.ixvodorPrinterByteArrayHelper;
import com.ixvodor.wewinprinter_api.ixvodorPrinterLabelParamHelper;

import java.util.ArrayList;

import org.minilzo.common.LZOUtil;

/**
 * Singleton created lazily by getInstance; apart from the static verticalScale it keeps no state
 * between calls.
 */
public class CreateP70SDotArray {
    /**
     * volatile lets the double-checked locking in getInstance publish a fully constructed instance
     * to other threads.
     */
    private static volatile CreateP70SDotArray instance;

    /**
     * Overwritten with the verticalScale argument at the start of every
     * getDotArrayFromPixelsForP70S call; inside that method the parameter of the same name is what
     * is actually used.
     */
    public static float verticalScale = 1f;


    /**
     * 获取单例
     */
    public static CreateP70SDotArray getInstance() {
        // The outer test skips locking once the instance exists. The inner test, under the class
        // lock, stops two threads that both saw null from creating two instances.
        if (instance == null) {
            synchronized (CreateP70SDotArray.class) {
                if (instance == null) {
                    instance = new CreateP70SDotArray();
                }
            }
        }
        return instance;
    }


    /**
     * 通过像素点生成外形以及内部点阵数据
     */
    public ArrayList<ixvodorPrinterByteArrayHelper> getDotArrayFromPixelsForP70S(ixvodorPrinterLabelParamHelper labelParamHelper, int labelWidth, int labelHeight, int orientation, float dpi_scale, float verticalScale, int maxNumberOfByte) {


        // Any exception in the rendering is printed and the method returns null, so a caller gets
        // either the complete strip list or null.
        try {
            // 要生成的点阵集合
            ArrayList<ixvodorPrinterByteArrayHelper> dotArrayHelperList = new ArrayList<>();

            CreateP70SDotArray.verticalScale = verticalScale;
            // 最大一行
            int maxLineBytes = maxNumberOfByte * 8;
            // maxLineBytes is the canvas width in dots, e.g. 72 bytes gives 576. Later in the loop
            // it is reused to hold the smallest block left edge.
            int printPaperWidth = 0;
            int printPaperHeight = 0;


            // 纸张的尺寸
            if (orientation == 1 || orientation == 3) {
                // Orientation 1 or 3 is a quarter turn, so the paper width comes from labelHeight
                // and the height from labelWidth. E.g. labelWidth 100, labelHeight 40, dpi_scale 8
                // and verticalScale 8 give paper 320 wide and 800 high.
                printPaperWidth = ixvodorPrinterManager.getInstance().MathFloat((float) labelHeight * dpi_scale);
                printPaperHeight = ixvodorPrinterManager.getInstance().MathFloat((float) labelWidth * verticalScale);
            } else {
                printPaperWidth = ixvodorPrinterManager.getInstance().MathFloat((float) labelWidth * dpi_scale);
                printPaperHeight = ixvodorPrinterManager.getInstance().MathFloat((float) labelHeight * verticalScale);
            }

            // 留白
            int startX = 0;
            // Centres the paper on the head: a 576-dot canvas with 400-dot paper gives startX =
            // 88, which is added to every block's column. Paper at least as wide as the canvas
            // leaves startX at 0.
            if (maxLineBytes > printPaperWidth) {
                startX = (maxLineBytes - printPaperWidth) / 2;
            }


            // 抗锯齿
            PaintFlagsDrawFilter setfil = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

            // 创建画布，有背景图时使用缩放后的背景图
            Bitmap newbmp = null;
            // A background is stretched to the full canvas so blocks are drawn over it. It is
            // recycled and cleared from labelParamHelper at the end, so it serves only one call.
            if (labelParamHelper.getBackground() != null) {
                newbmp = Bitmap.createScaledBitmap(labelParamHelper.getBackground(), maxLineBytes, printPaperHeight, true);
            } else {
                newbmp = Bitmap.createBitmap(maxLineBytes, printPaperHeight, Bitmap.Config.ARGB_8888);
            }
            // A Canvas needs a mutable bitmap, so an immutable result is replaced by a mutable
            // ARGB copy.
            if (!newbmp.isMutable()) newbmp = newbmp.copy(Bitmap.Config.ARGB_8888, true);
            Canvas cv = new Canvas(newbmp);

            // A fresh ARGB bitmap starts transparent, so it is filled white. Both opaque white and
            // full transparency convert to no dot later.
            if (labelParamHelper.getBackground() == null)
                cv.drawColor(Color.WHITE);
            else {
                cv.drawColor(Color.TRANSPARENT);
            }

            // Antialiasing and bitmap filtering apply to everything later drawn on the label
            // canvas.
            cv.setDrawFilter(setfil);

            //旋转后图片宽高相反
            int labelWidthPx = 0;
            int labelHeightPx = 0;
            // The label area in the frame before the orientation turn. For quarter turns width
            // takes verticalScale and height dpi_scale, mirroring the paper size, so blocks are
            // clipped in label coordinates before being turned.
            if (orientation == 1 || orientation == 3) {
                labelWidthPx = ixvodorPrinterManager.getInstance().MathFloat((float) labelWidth * verticalScale);
                labelHeightPx = ixvodorPrinterManager.getInstance().MathFloat((float) labelHeight * dpi_scale);
            } else {
                labelWidthPx = ixvodorPrinterManager.getInstance().MathFloat((float) labelWidth * dpi_scale);
                labelHeightPx = ixvodorPrinterManager.getInstance().MathFloat((float) labelHeight * verticalScale);
            }

            // These track the farthest right and bottom edge reached by any placed block; only the
            // width feeds the packing range later.
            int currentAllHeight = 0;
            int currentAllWidth = 0;

            // 遍历所有块
            for (int blx = 0; blx < labelParamHelper.getBlockParamList().size(); blx++) {

                // 获取到块画笔、其他属性
                ixvodorPrinterBlockParamHelper blockParamHelper = labelParamHelper.getBlockParamList().get(blx);
                // This is the block's own Paint. The antialias, dither, style and xfermode changes
                // made below stay on it after this call.
                Paint paint = blockParamHelper.getPaint();
                // Reduced modulo 360, e.g. 450 becomes 90; Java's % keeps the sign, so -90 stays
                // -90.
                float rotation = blockParamHelper.getRotation()%360;

                float width = blockParamHelper.getWidth();
                float height = blockParamHelper.getHeight();
                float left = blockParamHelper.getLeft();
                float top = blockParamHelper.getTop();

                // 将文本内容存放至单独的字符串数组，做内容自适应
                if (blockParamHelper.getViewType() == ixvodorPrinterBlockParamHelper.ViewTypeEnum.text) {
                    // Text blocks widen to their longest measured line. E.g. width 50 with lines
                    // measuring 42 and 63 becomes 63, and a null line list skips the block.
                    String[] blockTextParamList = blockParamHelper.getBlockTextParamList();
                    if (blockTextParamList == null)
                        continue;

                    // 获取最宽的一行文字，作为该文本块的宽度
                    for (String text : blockTextParamList) {
                        float measureText = paint.measureText(text);
                        // 选择最大的那行文字的宽度。让文本块宽度自适应
                        if (measureText > width)
                            width = measureText;
                    }
                }

                // 块实际坐标
                int blockTopPx = ixvodorPrinterManager.getInstance().MathFloat(top);
                // Position and size are turned into whole label units with MathFloat before being
                // scaled; width already includes the text widening above.
                int blockLeftPx = ixvodorPrinterManager.getInstance().MathFloat(left);
                //  块修正后的尺寸
                int blockHeightPx = ixvodorPrinterManager.getInstance().MathFloat(height);
                int blockWidthPx = ixvodorPrinterManager.getInstance().MathFloat(width);

                // 块横纵坐标
                int x = 0;
                int y = 0;

                // For quarter-turned labels x scales by verticalScale and y by dpi_scale, matching
                // the axes of labelWidthPx and labelHeightPx.
                if (orientation == 1 || orientation == 3) {
                    x = ixvodorPrinterManager.getInstance().MathFloat((float) blockLeftPx * verticalScale);
                    y = ixvodorPrinterManager.getInstance().MathFloat((float) blockTopPx * dpi_scale);
                } else {
                    x = ixvodorPrinterManager.getInstance().MathFloat((float) blockLeftPx * dpi_scale);
                    y = ixvodorPrinterManager.getInstance().MathFloat((float) blockTopPx * verticalScale);
                }
                // 生成块图
                float rot = (orientation * 90 + rotation) % 360;
                // 缩放后的块图尺寸
                int bitmapWidth = 0;
                int bitmapHeight = 0;
                // rot combines the label orientation and the block angle, e.g. orientation 1 with
                // rotation 180 gives 270. At exactly 90 or 270 the axes swap their scale factors;
                // every other value, including 45, takes the upright branch.
                if (rot != 90 && rot != 270) {
                    // 0° OR 180°
                    bitmapWidth = ixvodorPrinterManager.getInstance().MathFloat((float) blockWidthPx * dpi_scale);
                    bitmapHeight = ixvodorPrinterManager.getInstance().MathFloat((float) blockHeightPx * verticalScale);
                } else {
                    // 90°或270°
                    bitmapWidth = ixvodorPrinterManager.getInstance().MathFloat((float) blockWidthPx * verticalScale);
                    bitmapHeight = ixvodorPrinterManager.getInstance().MathFloat((float) blockHeightPx * dpi_scale);
                }

                // A block that scales to zero or negative size has no bitmap to draw, since
                // createBitmap needs at least one pixel each way, so it is skipped.
                if (bitmapWidth <= 0)
                    continue;
                if (bitmapHeight <= 0)
                    continue;

                // 块画布参数
                Bitmap bitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);

                // The block bitmap starts transparent so that the DARKEN merge leaves the label
                // untouched outside drawn pixels. The scale below lets the drawing code work in
                // unscaled block units such as blockWidthPx.
                canvas.drawColor(Color.TRANSPARENT);
                // 0° 或者 180°
                if (rot != 90 && rot != 270)
                    canvas.scale(dpi_scale, verticalScale);
                    // 90° 或者 270°
                else
                    canvas.scale(verticalScale, dpi_scale);

                // Text is drawn without the filter, matching the antialias and dither removal
                // below, so glyph edges stay hard for the one-bit conversion.
                if (blockParamHelper.getViewType() != ixvodorPrinterBlockParamHelper.ViewTypeEnum.text)
                    canvas.setDrawFilter(setfil);

                // 如果是display显示的文本，则转成图片。自适应参数为 自适应宽度，固定高度
                // 所以文本高度为块的参数高度。
                if (blockParamHelper.getViewType() == ixvodorPrinterBlockParamHelper.ViewTypeEnum.text) {
                    // A failure while drawing text is printed, and the block is still placed with
                    // whatever was drawn before the failure.
                    try {
                        String[] blockTextParamList = blockParamHelper.getBlockTextParamList();
                        if (blockTextParamList == null)
                            continue;
                        // 移除文本抗锯齿
                        paint.setAntiAlias(false);
                        paint.setDither(false);

                        Paint.FontMetrics fontMetrics = paint.getFontMetrics();

                        // 计算行数
                        float fontHeight = fontMetrics.descent - fontMetrics.ascent + fontMetrics.leading;
                        // Rows are the block height over the font line height, rounded, then kept
                        // between 1 and the number of lines. E.g. height 60 and line height 19.5
                        // give round(3.08) = 3; lines past that count are not drawn.
                        int verticalLines = Math.round(blockHeightPx / fontHeight);
                        if (verticalLines < 1)
                            verticalLines = 1;

                        if (verticalLines > blockParamHelper.getBlockTextParamList().length) verticalLines = blockParamHelper.getBlockTextParamList().length;

                        // 每行的高度
                        int eachRowHeight = blockHeightPx / verticalLines;

                        // 计算文本参数
                        Rect rect = new Rect(0, 0, blockWidthPx, eachRowHeight);
                        float textStart = rect.top;
                        float textStop = rect.bottom;
                        // Baseline that centres one font line in a row. With row height 20,
                        // fontMetrics.top -16 and bottom 4 it is (20 - 4 - 16)/2 + 16 = 16.
                        float DestCenterY = (textStart + textStop - fontMetrics.bottom + fontMetrics.top) / 2 - fontMetrics.top;
                        // 基线以下的剩余高度
                        float lastNY = rect.height() - DestCenterY;
                        // Each later baseline moves by DestCenterY plus lastNY, which sum to the
                        // row height, so baselines sit eachRowHeight apart.
                        float nY = DestCenterY;
                        float nX = 0;

                        // 遍历每一行,进行绘制
                        for (int row = 0; row < verticalLines; row++) {
                            String text = blockParamHelper.getBlockTextParamList()[row];
                            // A null line is skipped without moving nY, so the next line is drawn
                            // in its row.
                            if (text == null)
                                continue;

                            // Anchors x at the block's left edge, middle or right edge. Any other
                            // alignment keeps the previous row's nX, which is 0 on the first row.
                            switch (blockParamHelper.getPaintTextAlign()) {
                                case LEFT:
                                    nX = 0;
                                    break;
                                case CENTER:
                                    nX = blockWidthPx / 2;
                                    break;
                                case RIGHT:
                                    nX = blockWidthPx;
                                    break;
                                default:
                                    break;
                            }

                            canvas.drawText(text, nX, nY, paint);
                            nY += DestCenterY + lastNY;

                        }
                    } catch (Exception e) {
                        System.out.println("重写文本至图片异常，原因：" + e.toString());
                    }
                }


                // 重绘线相关
                if (blockParamHelper.getViewType().toString().endsWith("line")) {
                    // Every view type whose name ends in "line" is stroked: rectangle_line as a
                    // closed frame, all others as one horizontal line along the top.
                    try {
                        Paint linePaint = new Paint();
                        linePaint.setStrokeWidth(blockParamHelper.getLineWidth());//设置线宽
                        linePaint.setAntiAlias(true);//设置画笔的锯齿效果
                        linePaint.setStyle(Paint.Style.STROKE);//绘制矩形空心
                        // Paths are inset by half the stroke width so the stroke, centred on the
                        // path, stays inside the block bitmap. E.g. stroke 4 puts the top edge at
                        // y = 2.
                        float halfLineWidth = blockParamHelper.getLineWidth() / 2.0f;

                        Path path = new Path();
                        if (blockParamHelper.getViewType() == ixvodorPrinterBlockParamHelper.ViewTypeEnum.rectangle_line) {
                            //矩形
                            int right = ixvodorPrinterManager.getInstance().MathFloat(0f + width - halfLineWidth);
                            // Frame corners are inset the same way, e.g. width 100, height 30 and
                            // stroke 4 give right 98 and bottom 28, rounded by MathFloat.
                            int bottom = ixvodorPrinterManager.getInstance().MathFloat(height + halfLineWidth - halfLineWidth * 2);
                            path.moveTo(0f, halfLineWidth);
                            path.lineTo(right, halfLineWidth);
                            path.lineTo(right, bottom);
                            path.lineTo(0f + halfLineWidth, bottom);
                            path.lineTo(0f + halfLineWidth, halfLineWidth);
                        } else {
                            //其他线条
                            path.moveTo(0f, halfLineWidth);
                            path.lineTo(0f + width, halfLineWidth);
                        }
                        canvas.drawPath(path, linePaint);

                    } catch (Exception e) {
                        System.out.println("重绘线、线框至图片异常，原因：" + e.toString());
                    }
                }

                // 如果是重写图片
                if (blockParamHelper.getViewType() == ixvodorPrinterBlockParamHelper.ViewTypeEnum.image) {
                    paint.setStrokeWidth(1);//设置线宽
                    paint.setAntiAlias(true);//设置画笔的锯齿效果
                    paint.setStyle(Paint.Style.FILL);//填充
                    if (blockParamHelper.getBitmap() == null)
                        continue;
                    // A mutable ARGB copy is drawn and recycled in finally, leaving the block's
                    // own bitmap untouched. A copy that fails returns null and the block is
                    // skipped.
                    Bitmap copyBitmap = blockParamHelper.getBitmap().copy(Bitmap.Config.ARGB_8888, true);
                    if (copyBitmap == null)
                        continue;
                    boolean nextGo = false;
                    try {

                        Matrix matrix = new Matrix();
                        float imageScaleMultiple = blockParamHelper.getImageScaleMultiple();
                        // The image is shrunk by 1/imageScaleMultiple and centred in the block.
                        // E.g. a 200-wide image with multiple 2 becomes 100 wide, and in a
                        // 160-wide block it shifts right by (160 - 100)/2 = 30.
                        float multiple = 1 / imageScaleMultiple;
                        matrix.postScale(multiple, multiple);

                        float w = (blockWidthPx - copyBitmap.getWidth() / blockParamHelper.getImageScaleMultiple()) / 2;//x方向上的相对移动
                        float h = (blockHeightPx - copyBitmap.getHeight() / blockParamHelper.getImageScaleMultiple()) / 2;
                        //x、y方向上的相对移动
                        matrix.postTranslate(w, h);
                        canvas.drawBitmap(copyBitmap, matrix, paint);
                        matrix.postTranslate(-w, -h);
                        nextGo = true;
                    } catch (Exception e) {
                        System.out.println("重写图像至图片异常，原因：" + e.toString());
                    } finally {
                        if (!copyBitmap.isRecycled()) {
                            copyBitmap.recycle();
                        }
                    }
                    // If drawing the image throws, the block is dropped instead of being placed
                    // empty.
                    if (!nextGo) continue;
                }

                // 块旋转后的最终点阵数据 最终完成图片块
                Matrix matrix = new Matrix();
                // The block turns about its centre by its own angle. createBitmap with a matrix
                // sizes the result to the rotated bounds, so a 90° turn swaps width and height.
                matrix.setRotate(rotation, bitmap.getWidth() / 2, bitmap.getHeight() / 2);//在中心旋转
                Bitmap finalBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

                // 块在模板内的区域
                Rect rect2 = new Rect(0, 0, labelWidthPx, labelHeightPx);

                // The rotated block is clipped to the label area. A block lying wholly outside
                // gives an empty rect, its bitmap is freed and it is skipped.
                Rect rect1 = new Rect(x, y, x + finalBitmap.getWidth(), y + finalBitmap.getHeight());
                rect2 = getNewBlockRect(rect2, rect1);
                if (rect2.isEmpty()) {
                    if (!finalBitmap.isRecycled()) {
                        finalBitmap.recycle();
                    }
                    continue;
                }


                // 删减之后的点阵数据
                Bitmap finalDeletedBitmap = Bitmap.createBitmap(finalBitmap, rect2.left - x, rect2.top - y, rect2.width(), rect2.height(), null, true);
                // The crop offsets rect2.left - x and rect2.top - y are how far the block starts
                // before the label edge, e.g. x = -10 drops its first 10 columns.
                if (finalBitmap != null) {
                    if (!finalBitmap.isRecycled()) {
                        finalBitmap.recycle();
                    }
                }

                // 最终版
                Matrix matrix2 = new Matrix();
                // The clipped block is then turned by 90° per orientation step so that it lies in
                // the paper's frame.
                matrix2.setRotate((orientation * 90), finalDeletedBitmap.getWidth() / 2, finalDeletedBitmap.getHeight() / 2);//在中心旋转
                Bitmap finalDeletedNewBitmap = Bitmap.createBitmap(finalDeletedBitmap, 0, 0, finalDeletedBitmap.getWidth(), finalDeletedBitmap.getHeight(), matrix2, true);

                // Negative positions clamp to 0 because the cropped bitmap already starts at the
                // label edge.
                x = x < 0 ? 0 : x;
                y = y < 0 ? 0 : y;

                // Each candidate maps the clipped block's corner into paper coordinates for one
                // orientation, with startX added to the column. xy1 is unturned, xy3 mirrors both
                // axes for 180°, and xy4 and xy2 swap axes for 1 and 3. E.g. orientation 2 with a
                // 400x300 label and a 100x40 block at 50,20 gives column 250+startX, row 240.
                int[] xy1 = new int[]{x + startX, y};
                int[] xy2 = new int[]{y + startX, labelWidthPx - x - rect2.width()};
                int[] xy3 = new int[]{labelWidthPx - x - rect2.width() + startX, labelHeightPx - y - rect2.height()};
                int[] xy4 = new int[]{labelHeightPx - y - rect2.height() + startX, x};

                int[] finalXY = xy1;
                String resultPosition = "";
                // Orientation values other than 1, 2 and 3 use the unturned position.
                switch (orientation) {
                    case 2:
                        finalXY = xy3;
                        resultPosition = String.valueOf(finalXY[0]) + "_" + finalXY[1];
                        break;
                    case 3:
                        finalXY = xy2;
                        resultPosition = String.valueOf(finalXY[0]) + "_" + finalXY[1];
                        break;
                    case 1:
                        finalXY = xy4;
                        resultPosition = String.valueOf(finalXY[0]) + "_" + finalXY[1];
                        break;
                    default:
                        resultPosition = String.valueOf(finalXY[0]) + "_" + finalXY[1];
                        break;
                }

                // The position is joined into a string and parsed back, and negative coordinates
                // clamp to 0 before drawing.
                int drawLeft = Integer.parseInt(resultPosition.split("_", 2)[0]);
                drawLeft = drawLeft < 0 ? 0 : drawLeft;
                int drawTop = Integer.parseInt(resultPosition.split("_", 2)[1]);
                drawTop = drawTop < 0 ? 0 : drawTop;

                // 块的实际宽高
                int blockRealWidth = rect2.width();
                int blockRealHeight = rect2.height();

                /**
                 * 最后确定初始坐标
                 */

                int tempWidth = drawLeft + blockRealWidth;
                // Keeps the largest right edge of all placed blocks; it later sets where packing
                // stops in each row.
                currentAllWidth = currentAllWidth < tempWidth ? tempWidth : currentAllWidth;

                int tempHeight = drawTop + blockRealHeight;
                currentAllHeight = currentAllHeight < tempHeight ? tempHeight : currentAllHeight;

                // 记录最左、最上的起始位置
                maxLineBytes = maxLineBytes > drawLeft ? drawLeft : maxLineBytes;
                // maxLineBytes and printPaperHeight now hold the smallest drawLeft and drawTop
                // seen so far. If no block is placed, maxLineBytes keeps the full canvas width.
                printPaperHeight = printPaperHeight > drawTop ? drawTop : printPaperHeight;

                // 设置合并模式
                PorterDuffXfermode xfermode = new PorterDuffXfermode(PorterDuff.Mode.DARKEN);
                // DARKEN keeps the darker value per channel, so overlapping blocks merge without
                // erasing dots already drawn, and transparent block pixels leave the canvas as it
                // was.
                paint.setXfermode(xfermode);
                // 绘制到画布上
                cv.drawBitmap(finalDeletedNewBitmap, drawLeft, drawTop, paint);

                if (finalDeletedNewBitmap != null) {
                    if (!finalDeletedNewBitmap.isRecycled()) {
                        finalDeletedNewBitmap.recycle();
                    }
                }

            }

            // saveDebugImage receives the whole composed canvas before it is sliced.
            ixvodorPrinterManager.getInstance().saveDebugImage(newbmp);

            // The leftmost drawn column, rounded down to a multiple of 16 (e.g. 90 becomes 80), is
            // the first column packed in every row.
            int printWidth = maxLineBytes / 16 * 16;
            int printHeight = 0;

            currentAllWidth += 15;
            // The rightmost drawn edge, rounded up to a multiple of 16 (e.g. 301 gives
            // (301+15)/16*16 = 304), is the column where packing stops; pixelsToByteArray caps it
            // at the canvas width.
            printHeight = currentAllWidth / 16 * 16;

            int byteWidth = newbmp.getWidth();
            int byteHeight = newbmp.getHeight();

            // 分割打印
            int eachHeight;
            // A canvas exactly 864 dots wide is sent in strips of 600 rows, and any other width in
            // strips of 400.
            if (byteWidth == 864) {
                eachHeight = 600;
            } else {
                eachHeight = 400;
            }

            // The strip count rounds up: 1000 rows in 400-row strips gives 2 full strips plus a
            // 200-row strip, 3 in all.
            int printCount = byteHeight / eachHeight;
            if (byteHeight % eachHeight > 0) {
                printCount += 1;
            }

            int startIndex = 0;

            // One pixel buffer is reused for every strip. A short last strip overwrites only its
            // first currentHeight rows, and only those rows are converted.
            int[] pixels = new int[byteWidth * eachHeight];

            for (int i = 0; i < printCount; i++) {

                byte[] byteArray1 = new byte[byteWidth / 8 * eachHeight];
                // Every strip has eachHeight rows except the last, which takes the remainder when
                // the height is not an exact multiple.
                int currentHeight;
                // 如果不是最后一次 or 无模数
                if (i != printCount - 1 || byteHeight % eachHeight <= 0) {
                    currentHeight = eachHeight;
                } else {
                    currentHeight = byteHeight % eachHeight;
                }
                newbmp.getPixels(pixels, 0, byteWidth, 0, startIndex, byteWidth, currentHeight);
                startIndex += currentHeight;
                // Each strip packs to currentHeight times byteWidth/8 bytes before compression,
                // e.g. 400 rows of 576 dots give 28,800 bytes.
                byteArray1 = pixelsToByteArray(pixels, currentHeight, byteWidth, byteWidth / 8, printWidth, printHeight);
                // The packed strip is compressed with LZO1X before being stored.
                byteArray1 = LZOUtil.lzo1xCompress(byteArray1);

                ixvodorPrinterByteArrayHelper arrayHelper = new ixvodorPrinterByteArrayHelper();
                // The helper keeps the strip's uncompressed size in dots alongside its compressed
                // bytes.
                arrayHelper.setWidth(byteWidth);
                arrayHelper.setHeight(currentHeight);
                // The strip's first row, where the old protocol's coordinate command places it.
                arrayHelper.setTop(startIndex - currentHeight);
                arrayHelper.setByteArray(byteArray1);
                dotArrayHelperList.add(arrayHelper);
            }

            // The caller's background is recycled and set to null, so the same label cannot reuse
            // it.
            if (labelParamHelper.getBackground() != null) {
                if (!labelParamHelper.getBackground().isRecycled()) {
                    labelParamHelper.getBackground().recycle();
                    labelParamHelper.setBackground(null);
                }
            }

            // The canvas can be freed here because every strip's pixels were already copied out
            // with getPixels.
            if (newbmp != null) {
                if (!newbmp.isRecycled()) {
                    newbmp.recycle();
                }
            }

            return dotArrayHelperList;

        } catch (Exception e) {
            System.out.println("生成块点阵内容异常，原因：" + e.toString());
        }
        // Reached only after an exception was caught above.
        return null;
    }

    // 将像素转换为点阵字节
    private byte[] pixelsToByteArray(int[] pixels, int height, int width, int bytesPerLine, int printWidth, int printHeight) {
        // printWidth and printHeight are used here as the first column and the exclusive end
        // column in each row. A negative start becomes 0 and the end is capped at the row width;
        // bytes outside that range stay zero.
        if (printWidth < 0)
            printWidth = 0;
        if (printHeight > width)
            printHeight = width;
        // The output has height rows of bytesPerLine bytes, zero-filled, so unconverted columns
        // print no dots.
        byte[] bytePrintMap = new byte[height * bytesPerLine];

        for (int i = 0; i < height; i++) {

            // Collects one '1' or '0' per pixel and is flushed into two bytes every 16 pixels.
            StringBuilder sb = new StringBuilder();

            for (int j = printWidth; j < printHeight; j++) {

                if (i * width + j > pixels.length)
                    break;

                int grey = pixels[i * width + j];

                // Each colour channel is thresholded at 128 to 0 or 255 while alpha is kept. The
                // signed shift gives a negative alpha for values of 128 and up, but shifting back
                // by 24 restores the same top byte.
                int red = ((grey & 0x00FF0000) >> 16);
                int green = ((grey & 0x0000FF00) >> 8);
                int blue = (grey & 0x000000FF);

                int alpha = ((grey & 0xFF000000) >> 24);// 透明度

                // 二值化
                if (blue < 128) {
                    blue = 0;
                } else {
                    blue = 255;
                }

                if (green < 128) {
                    green = 0;
                } else {
                    green = 255;
                }

                if (red < 128) {
                    red = 0;
                } else {
                    red = 255;
                }

                grey = alpha << 24 | red << 16 | green << 8 | blue;

                // A pixel prints unless it ends up exactly 0 (fully transparent, all channels
                // dark) or -1 (opaque white). So opaque black or red print, and so does any partly
                // transparent pixel.
                if (grey != 0 && grey != -1) {
                    sb.append("1");
                } else {
                    sb.append("0");
                }

                // 行末不足16个像素时补0
                if (j == width - 1 && sb.length() < 16) {
                    // At the row's last column a partial group is padded with zeros to 16. E.g.
                    // width 584 with start 0 leaves 8 pixels plus 8 padding bits in the last
                    // group.
                    int sbLength = 16 - sb.length();
                    for (int k = 0; k < sbLength; k++) {
                        sb.append("0");
                    }
                }

                // 产生1字节，8个像素.  产生2字节，16个像素
                if (sb.length() == 16) {
                    // The index is the group's second byte in the row. For j = 15 it is ((22/8)*8
                    // + 1)/8 - 1 = 1, so pixels 0-7 go to byte 1 and pixels 8-15 to byte 0. Each
                    // byte pair is swapped, with the first pixel of each byte in its top bit.
                    String high = sb.substring(0, 8);
                    String low = sb.substring(8, 16);
                    int aa = (((j + 16 / 2 - 1) / 8) * 8 + 1) / 8 - 1;
                    aa += bytesPerLine * i;
                    bytePrintMap[aa] = (byte) (Integer.parseInt(high, 2) & 0xff);
                    bytePrintMap[aa - 1] = (byte) (Integer.parseInt(low, 2) & 0xff);
                    sb = new StringBuilder();
                }
            }
        }
        return bytePrintMap;
    }


    // 获取块的位置范围
    private Rect getNewBlockRect(Rect rect2, Rect rect1) {
        // Returns the overlap of the label area and the block. Either input being empty gives
        // 0,0,0,0, and setIntersect leaves finalRect at 0,0,0,0 when the two rects do not overlap.
        Rect finalRect = new Rect(0, 0, 0, 0);
        try {
            if (rect2.isEmpty() || rect1.isEmpty())
                return finalRect;
            finalRect.setIntersect(rect2, rect1);
        } catch (Exception e) {
            System.out.println("获取块在模板中的区域异常，原因：" + e.getMessage());
        }
        return finalRect;
    }


}
