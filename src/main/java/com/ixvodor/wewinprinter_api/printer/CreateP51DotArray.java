/*
 * Draws a label description (an optional background plus text, line, rectangle and image blocks)
 * into a bitmap at printer dot scale and turns it by directionVal quarter turns. It then
 * thresholds every pixel to one bit, packs each row into bytes with neighbouring bytes swapped in
 * pairs, and cuts the page into chunks of at most 4096 bytes. Each chunk is LZO-compressed and
 * returned with its width, height and top offset. The class is a lazily created singleton. Each
 * call overwrites the static verticalScale. The caller's background bitmap is recycled and cleared
 * after packing, and the method returns null if any step throws.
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

public class CreateP51DotArray {
    /**
     * Shared static state that each call to getDotArrayFromPixelsForP51 replaces with its
     * dotVerticalValue argument.
     */
    public static float verticalScale = 1.4778326F;//垂直缩放倍率

    /**
     * Declared volatile so the double-checked lock in getInstance never hands out a partly built
     * instance.
     */
    private static volatile CreateP51DotArray instance = null;

    public static CreateP51DotArray getInstance() {
        if (instance == null) {
            synchronized (CreateP51DotArray.class) {
                if (instance == null) {
                    instance = new CreateP51DotArray();
                }
            }
        }
        return instance;
    }

    /**
     * maxWidth is taken in bytes per print line, so the page is maxWidth * 8 dots wide.
     * directionVal 0 to 3 selects 0, 90, 180 or 270 degrees. The returned list holds one entry per
     * compressed chunk, ordered from top to bottom.
     */
    public ArrayList<ixvodorPrinterByteArrayHelper> getDotArrayFromPixelsForP51(ixvodorPrinterLabelParamHelper labelParamHelper,
                                                                              int wLabelPx, int hLabelPx, int directionVal,
                                                                              float dotHorizontalValue, float dotVerticalValue,
                                                                              int maxWidth, boolean usePaperAdjust) {
        try {
            verticalScale = dotVerticalValue;
            Bitmap rotateBitmap;
            ArrayList<ixvodorPrinterByteArrayHelper> byteArrayList = new ArrayList<>();
            ArrayList<Bitmap> bitmapList = new ArrayList<>();

            //标签实际宽度
            int wLabelWithDot;
            //标签实际高度
            int hLabelWithDot;

            // For example, maxWidth 48 gives 384 dots per line; the same value also caps the label
            // side that becomes the line width.
            int MaxPixelPerLine = maxWidth * 8;//最长宽度
            int MaxHeightPerLine = MaxPixelPerLine;//最长高度
            // For quarter turns the label's width ends up along the feed direction, so the scale
            // factors swap; the height becomes the print line after rotation, which is why it, not
            // the width, is clamped here.
            if (directionVal == 1 || directionVal == 3) {
                wLabelWithDot = ixvodorPrinterManager.getInstance().MathFloat(wLabelPx * dotVerticalValue);
                hLabelWithDot = ixvodorPrinterManager.getInstance().MathFloat(hLabelPx * dotHorizontalValue);
                if (hLabelWithDot > MaxHeightPerLine)
                    hLabelWithDot = MaxHeightPerLine;
            } else {
                wLabelWithDot = ixvodorPrinterManager.getInstance().MathFloat(wLabelPx * dotHorizontalValue);
                hLabelWithDot = ixvodorPrinterManager.getInstance().MathFloat(hLabelPx * dotVerticalValue);
                if (wLabelWithDot > MaxPixelPerLine)
                    wLabelWithDot = MaxPixelPerLine;
            }
            //标签绘制类
            PaintFlagsDrawFilter labelPFDFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
            //新建Bitmap对象，用于展示标签背景、其他图像
            Bitmap bitmapLabel;
            //判断标签是否有背景图像，如没有则填充白色，有则使用图像
            if (labelParamHelper.getBackground() != null) {
                // The background is stretched to the exact dot size, so its aspect ratio is not
                // kept.
                bitmapLabel = Bitmap.createScaledBitmap(labelParamHelper.getBackground(), wLabelWithDot, hLabelWithDot, true);//位图按比例缩放
            } else {
                bitmapLabel = Bitmap.createBitmap(wLabelWithDot, hLabelWithDot, Bitmap.Config.ARGB_8888);
            }
            // Page rotation in degrees, for example directionVal 1 gives 90; it is reused below to
            // orient every block.
            float f = directionVal * 90;
            Matrix matrix = new Matrix();
            // Rotating about the centre with createBitmap gives a bitmap with width and height
            // swapped for 90 and 270 degrees.
            matrix.setRotate(f, bitmapLabel.getWidth() / 2, bitmapLabel.getHeight() / 2);
            rotateBitmap = Bitmap.createBitmap(bitmapLabel, 0, 0, bitmapLabel.getWidth(), bitmapLabel.getHeight(), matrix, true);
            //新建Canvas对象
            if (!rotateBitmap.isMutable()) rotateBitmap = rotateBitmap.copy(Bitmap.Config.ARGB_8888, true);
            Canvas canvasLabel = new Canvas(rotateBitmap);
            //没有背景图则填充白色
            if (labelParamHelper.getBackground() == null) {
                // With no background the label starts as opaque white, which the thresholding
                // below treats as an unprinted bit.
                canvasLabel.drawColor(Color.WHITE);
            } else {
                // Drawing a transparent colour in the default blend mode leaves the scaled
                // background unchanged.
                canvasLabel.drawColor(Color.TRANSPARENT);
            }
            //设置滤镜效果
            canvasLabel.setDrawFilter(labelPFDFilter);
            for (int q = 0; q < labelParamHelper.getBlockParamList().size(); q++) {
                ixvodorPrinterBlockParamHelper blockParamHelper = labelParamHelper.getBlockParamList().get(q);
                Paint textPaint = blockParamHelper.getPaint();
                // Block rotation folded into one turn; only 90 and 270 (combined with the page
                // angle) change how the scale factors are applied.
                float rotate = blockParamHelper.getRotation() % 360;
                float wBlock = blockParamHelper.getWidth();
                float hBlock = blockParamHelper.getHeight();
                float l = blockParamHelper.getLeft();//左边距离
                float t = blockParamHelper.getTop();//顶部距离

                // Text blocks are widened to their longest line so that no line is clipped by the
                // block bitmap.
                if (blockParamHelper.getViewType() == ixvodorPrinterBlockParamHelper.ViewTypeEnum.text) {
                    String[] textParamList = blockParamHelper.getBlockTextParamList();
                    if (textParamList == null) {
                        continue;
                    }
                    float maxLength = 0;
                    for (String text : textParamList) {
                        float length = textPaint.measureText(text);
                        if (length > maxLength) {
                            maxLength = length;
                        }
                    }
                    if (maxLength > wBlock) {
                        wBlock = maxLength;
                    }
                }

                // Block size and position are first converted to whole source pixels and then
                // scaled to dots, using the same axis swap as the label.
                int wBlockPx = ixvodorPrinterManager.getInstance().MathFloat(wBlock);
                int hBlockPx = ixvodorPrinterManager.getInstance().MathFloat(hBlock);

                int lPx = ixvodorPrinterManager.getInstance().MathFloat(l);
                int tPx = ixvodorPrinterManager.getInstance().MathFloat(t);

                int lPxWithDot;
                int tPxWithDot;

                if (directionVal == 1 || directionVal == 3) {
                    lPxWithDot = ixvodorPrinterManager.getInstance().MathFloat(lPx * dotVerticalValue);
                    tPxWithDot = ixvodorPrinterManager.getInstance().MathFloat(tPx * dotHorizontalValue);
                } else {
                    lPxWithDot = ixvodorPrinterManager.getInstance().MathFloat(lPx * dotHorizontalValue);
                    tPxWithDot = ixvodorPrinterManager.getInstance().MathFloat(tPx * dotVerticalValue);
                }

                //块实际宽度
                int wBlockWithDot;
                //块实际高度
                int hBlockWithDot;
                // Combined page and block angle. For example, page 90 plus block 0 gives 90, so
                // the block's width is scaled by the vertical factor.
                float tmpRotation = (f + rotate) % 360;
                if (tmpRotation == 90 || tmpRotation == 270) {
                    wBlockWithDot = ixvodorPrinterManager.getInstance().MathFloat(wBlockPx * dotVerticalValue);
                    hBlockWithDot = ixvodorPrinterManager.getInstance().MathFloat(hBlockPx * dotHorizontalValue);
                } else {
                    wBlockWithDot = ixvodorPrinterManager.getInstance().MathFloat(wBlockPx * dotHorizontalValue);
                    hBlockWithDot = ixvodorPrinterManager.getInstance().MathFloat(hBlockPx * dotVerticalValue);
                }
                int blockW = wBlockWithDot;
                int blockH = hBlockWithDot;
                // Blocks that round to zero size are skipped, because createBitmap rejects zero
                // dimensions.
                if (blockW <= 0 || blockH <= 0) {
                    continue;
                }
                Bitmap bitmapBlock = Bitmap.createBitmap(blockW, blockH, Bitmap.Config.ARGB_8888);
                Canvas canvasBlock = new Canvas(bitmapBlock);
                canvasBlock.drawColor(Color.TRANSPARENT);
                if (tmpRotation == 90 || tmpRotation == 270) {
                    // The canvas is scaled so that all drawing below uses source-pixel coordinates
                    // while the bitmap is in dots.
                    canvasBlock.scale(dotVerticalValue, dotHorizontalValue);
                } else {
                    canvasBlock.scale(dotHorizontalValue, dotVerticalValue);
                }
                // The smoothing filter is set only for non-text blocks, because text is drawn with
                // anti-aliasing off.
                if (blockParamHelper.getViewType() != ixvodorPrinterBlockParamHelper.ViewTypeEnum.text)
                    canvasBlock.setDrawFilter(labelPFDFilter);
                if (blockParamHelper.getViewType() == ixvodorPrinterBlockParamHelper.ViewTypeEnum.text) {
                    try {
                        String[] textS = blockParamHelper.getBlockTextParamList();
                        if (textS == null) {
                            continue;
                        }
                        //关闭抗锯齿
                        textPaint.setAntiAlias(false);
                        textPaint.setDither(false);
                        Paint.FontMetrics metrics = textPaint.getFontMetrics();
                        // Row count is the block height divided by one font line height, rounded.
                        // For example, 60 / 20 gives 3, at least 1 and at most the number of
                        // strings.
                        int rows = Math.round(hBlockPx / (metrics.descent - metrics.ascent + metrics.leading));
                        if (rows < 1) rows = 1;
                        if (rows > blockParamHelper.getBlockTextParamList().length)
                            rows = blockParamHelper.getBlockTextParamList().length;
                        // Integer division gives each row an equal slot, for example 60 / 3 = 20.
                        int height = hBlockPx / rows;
                        float textLeft = 0;
                        Rect rect = new Rect(0, 0, wBlockPx, height);
                        // Baseline that vertically centres the font's top-to-bottom box in one row
                        // slot. For example, slot 20 with top -18 and bottom 5 gives (20 - 5 - 18)
                        // / 2 + 18 = 16.5.
                        float textTop = rect.top + (rect.bottom - rect.top - metrics.bottom + metrics.top) / 2 - metrics.top;
                        // Because lineHeight is the slot minus textTop, adding textTop +
                        // lineHeight moves each next baseline down by exactly one slot height.
                        float lineHeight = rect.height() - textTop;
                        float textY = textTop;
                        for (int i = 0; i < rows; i++) {
                            if (blockParamHelper.getBlockTextParamList()[i] == null)
                                continue;
                            // Only the anchor x is chosen here; how the text sits around that
                            // anchor follows the Paint's own text alignment.
                            switch (blockParamHelper.getPaintTextAlign()) {
                                case LEFT:
                                    textLeft = 0;
                                    break;
                                case CENTER:
                                    textLeft = wBlockPx / 2;
                                    break;
                                case RIGHT:
                                    textLeft = wBlockPx;
                                    break;
                            }
                            canvasBlock.drawText(blockParamHelper.getBlockTextParamList()[i], textLeft, textY, textPaint);
                            textY += textTop + lineHeight;
                        }
                    } catch (Exception ex) {
                        System.out.println("重写文本至图片异常，原因：" + ex.toString());
                    }
                }
                // The name test catches every view type whose name ends in "line", so both plain
                // lines and rectangle_line come here.
                if (blockParamHelper.getViewType().toString().endsWith("line")) {
                    try {
                        Paint linePaint = new Paint();
                        linePaint.setStrokeWidth(blockParamHelper.getLineWidth());
                        linePaint.setAntiAlias(true);
                        linePaint.setStyle(Paint.Style.STROKE);
                        float lineWPx = blockParamHelper.getLineWidth();
                        Path lineRectPath = new Path();
                        if (blockParamHelper.getViewType() == ixvodorPrinterBlockParamHelper.ViewTypeEnum.rectangle_line) {
                            int lineRectWPx = ixvodorPrinterManager.getInstance().MathFloat(wBlock + 0 - lineWPx / 2);
                            int lineRectHPx = ixvodorPrinterManager.getInstance().MathFloat(hBlock + lineWPx / 2 - lineWPx / 2 * 2);
                            lineRectPath.moveTo(0, lineWPx / 2);
                            lineRectPath.lineTo(lineRectWPx, lineWPx / 2);
                            lineRectPath.lineTo(lineRectWPx, lineRectHPx);
                            lineRectPath.lineTo(0 + lineWPx / 2, lineRectHPx);
                            lineRectPath.lineTo(0 + lineWPx / 2, lineWPx / 2);
                        } else {
                            // A plain line is a single horizontal stroke along the block top,
                            // inset by half its width.
                            lineRectPath.moveTo(0, lineWPx / 2);
                            lineRectPath.lineTo(wBlock + 0, lineWPx / 2);
                        }
                        canvasBlock.drawPath(lineRectPath, linePaint);
                    } catch (Exception ex) {
                        System.out.println("重绘线、线框至图片异常，原因：" + ex.toString());
                    }
                }
                if (blockParamHelper.getViewType() == ixvodorPrinterBlockParamHelper.ViewTypeEnum.image) {
                    boolean imgSuccess = false;
                    Paint imgPaint = new Paint();
                    imgPaint.setStrokeWidth(1);
                    imgPaint.setAntiAlias(true);
                    imgPaint.setStyle(Paint.Style.FILL);
                    if (blockParamHelper.getBitmap() == null) {
                        continue;
                    }
                    // The block's bitmap is copied so the recycle in finally frees only this
                    // working copy.
                    Bitmap imageBitmap = blockParamHelper.getBitmap().copy(Bitmap.Config.ARGB_8888, true);
                    if (imageBitmap == null)
                        continue;
                    try {
                        Matrix matrix1 = new Matrix();
                        // The image is shrunk by its scale multiple and centred in the block. For
                        // example, a 200 px wide image with multiple 2 in a 100 px block gives dx
                        // = (100 - 100) / 2 = 0.
                        matrix1.postScale(1.0f / blockParamHelper.getImageScaleMultiple(), 1.0f / blockParamHelper.getImageScaleMultiple());
                        float dx = (wBlockPx - (imageBitmap.getWidth() / blockParamHelper.getImageScaleMultiple())) / 2.0f;
                        float dy = (hBlockPx - (imageBitmap.getHeight() / blockParamHelper.getImageScaleMultiple())) / 2.0f;
                        matrix1.postTranslate(dx, dy);
                        canvasBlock.drawBitmap(imageBitmap, matrix1, imgPaint);
                        matrix1.postTranslate(-dx, -dy);
                        imgSuccess = true;
                    } catch (Exception ex) {
                        System.out.println("重写图像至图片异常，原因：" + ex.toString());
                    } finally {
                        if (!imageBitmap.isRecycled()) {
                            imageBitmap.recycle();
                        }
                    }
                    // A failed image draw skips the block, so no empty block is placed on the
                    // label.
                    if (!imgSuccess)
                        continue;
                }

                Matrix matrix1 = new Matrix();
                // The block's own rotation is applied about its centre; a non-right angle enlarges
                // the bitmap to its bounding box.
                matrix1.setRotate(rotate, bitmapBlock.getWidth() / 2, bitmapBlock.getHeight() / 2);
                Bitmap bitmapBlockTmp = Bitmap.createBitmap(bitmapBlock, 0, 0, bitmapBlock.getWidth(), bitmapBlock.getHeight(), matrix1, true);

                // The block is clipped to the unrotated label in dot coordinates; blocks entirely
                // outside give an empty rect and are skipped.
                Rect afterRect = getNewBlockRect(new Rect(0, 0, wLabelWithDot, hLabelWithDot),
                        new Rect(lPxWithDot, tPxWithDot, lPxWithDot + bitmapBlockTmp.getWidth(), tPxWithDot + bitmapBlockTmp.getHeight()));

                if (afterRect.isEmpty()) {
                    if (!bitmapBlockTmp.isRecycled()) {
                        bitmapBlockTmp.recycle();
                    }
                    continue;
                }
                // The intersection is moved back into the block bitmap's own coordinates. For
                // example, a block at x = -10 clipped to 0..40 is read from x = 10 with width 40.
                Bitmap bitmapBlockNew = Bitmap.createBitmap(bitmapBlockTmp, afterRect.left - lPxWithDot, afterRect.top - tPxWithDot, afterRect.width(), afterRect.height(), null, true);
                if (bitmapBlockTmp != null && !bitmapBlockTmp.isRecycled()) {
                    bitmapBlockTmp.recycle();
                }

                matrix1 = new Matrix();
                // The clipped block is turned by the page angle so that it matches the already
                // rotated label bitmap.
                matrix1.setRotate(f, bitmapBlockNew.getWidth() / 2, bitmapBlockNew.getHeight() / 2);
                Bitmap bitmapBlockNew2 = Bitmap.createBitmap(bitmapBlockNew, 0, 0, bitmapBlockNew.getWidth(), bitmapBlockNew.getHeight(), matrix1, true);

                // A is the clipped block's top-left on the unrotated label; negative offsets
                // become 0 because the clipped-off part was removed.
                int[] locationA = new int[2];
                locationA[0] = lPxWithDot < 0 ? 0 : lPxWithDot;
                locationA[1] = tPxWithDot < 0 ? 0 : tPxWithDot;

                // B, C and D give where that top-left corner lands after 270, 180 and 90 degree
                // page turns. For example, at 90 degrees x = labelHeight - top - blockHeight and y
                // = left.
                int[] locationB = new int[2];
                locationB[0] = tPxWithDot < 0 ? 0 : tPxWithDot;
                locationB[1] = wLabelWithDot - (lPxWithDot < 0 ? 0 : lPxWithDot) - afterRect.width();

                int[] locationC = new int[2];
                locationC[0] = wLabelWithDot - (lPxWithDot < 0 ? 0 : lPxWithDot) - afterRect.width();
                locationC[1] = hLabelWithDot - (tPxWithDot < 0 ? 0 : tPxWithDot) - afterRect.height();

                int[] locationD = new int[2];
                locationD[0] = hLabelWithDot - (tPxWithDot < 0 ? 0 : tPxWithDot) - afterRect.height();
                locationD[1] = lPxWithDot < 0 ? 0 : lPxWithDot;

                Point point = new Point(0, 0);
                switch (directionVal) {
                    case 1:
                        point.x = locationD[0];
                        point.y = locationD[1];
                        break;
                    case 2:
                        point.x = locationC[0];
                        point.y = locationC[1];
                        break;
                    case 3:
                        point.x = locationB[0];
                        point.y = locationB[1];
                        break;
                    case 0:
                    default:
                        point.x = locationA[0];
                        point.y = locationA[1];
                        break;
                }
                // With usePaperAdjust every block moves left by 16 source pixels converted to
                // dots, stopping at 0.
                int xAdjustment = usePaperAdjust ? ixvodorPrinterManager.getInstance().MathFloat(16.0f * dotHorizontalValue) : 0;
                point.x = point.x - xAdjustment;
                if (point.x < 0) point.x = 0;
                if (point.y < 0) point.y = 0;
                // The block is drawn with no Paint, so its pixels are composited over the
                // background as they are.
                canvasLabel.drawBitmap(bitmapBlockNew2, point.x, point.y, null);

                if (!bitmapBlockNew2.isRecycled()) {
                    bitmapBlockNew2.recycle();
                }
            }
            //将标签图像绘制到打印头全宽的图像上
            Bitmap bitmapPage = Bitmap.createBitmap(MaxPixelPerLine, rotateBitmap.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvasPage = new Canvas(bitmapPage);
            canvasPage.drawColor(Color.TRANSPARENT);
            canvasPage.setDrawFilter(labelPFDFilter);
            canvasPage.drawBitmap(rotateBitmap, 0, 0, null);
            if (rotateBitmap != null && !rotateBitmap.isRecycled()) {
                rotateBitmap.recycle();
            }
            bitmapList.add(bitmapPage);
            //旋转后标签高度为原宽度
            if (directionVal == 1 || directionVal == 3) {
                // The rotated page's height is the unrotated width for quarter turns; this height
                // limits how many rows are packed.
                hLabelWithDot = wLabelWithDot;
            }
            for (int w = 0; w < bitmapList.size(); w++) {
                Bitmap tmpBitmap = bitmapList.get(w);
                // The page goes to the manager's saveDebugImage before it is packed.
                ixvodorPrinterManager.getInstance().saveDebugImage(tmpBitmap);
                int lineMaxPx;
                int lineMaxH;
                if (tmpBitmap.getWidth() > MaxPixelPerLine)
                    lineMaxPx = MaxPixelPerLine;
                else
                    lineMaxPx = tmpBitmap.getWidth();
                if (tmpBitmap.getHeight() > hLabelWithDot)
                    lineMaxH = hLabelWithDot;
                else
                    lineMaxH = tmpBitmap.getHeight();
                // Bytes per row, rounded up. For example, 384 dots gives 48 and 380 dots also
                // gives 48.
                int lineMaxLine = lineMaxPx / 8;
                if (lineMaxPx % 8 > 0)
                    ++lineMaxLine;
                // Rows per chunk, chosen so each chunk's byte array is at most 4096 bytes. For
                // example, 4096 / 48 = 85 rows, and a 200-row page makes chunks of 85, 85 and 30
                // rows.
                int maxRow = 4096 / lineMaxLine;
                int runNum = lineMaxH / maxRow;
                if (lineMaxH % maxRow > 0)
                    ++runNum;
                for (int l = 0; l < runNum; ++l) {
                    int row;
                    if (l == runNum - 1)
                        row = lineMaxH - l * maxRow;
                    else
                        row = maxRow;
                    int yIndex = l * maxRow;
                    // A sub-bitmap for this chunk's rows, read with a stride equal to the packed
                    // width.
                    Bitmap tmpB = Bitmap.createBitmap(tmpBitmap, 0, yIndex, lineMaxPx, row);
                    byte[] bytes = new byte[lineMaxLine * row];
                    int[] pixels = new int[lineMaxPx * row];
                    tmpB.getPixels(pixels, 0, lineMaxPx, 0, 0, lineMaxPx, tmpB.getHeight());
                    for (int i = 0; i < row; ++i) {
                        StringBuilder sb = new StringBuilder();
                        for (int j = 0; j < lineMaxPx; ++j) {
                            int index = i * lineMaxPx + j;
                            if (index > pixels.length) {
                                break;
                            }
                            int pixel = pixels[index];
                            // Each colour channel is thresholded at 128 and alpha is kept. A pixel
                            // gives 0 only if the result is fully transparent black or opaque
                            // white; any partly transparent or coloured pixel gives 1.
                            int at = (pixel & 0xFF000000) >> 24 << 24;
                            int red = (pixel & 0x00FF0000) >> 16;
                            int rTmp = (red >= 128 ? 255 : 0);
                            int red2 = red = rTmp << 16;
                            int green = (pixel & 0x0000FF00) >> 8;
                            int gTmp = (green >= 128 ? 255 : 0);
                            int green2 = green = gTmp << 8;
                            int blue = pixel & 0x000000FF;
                            int bTmp = (blue >= 128 ? 255 : 0);
                            int blue2 = blue = bTmp;
                            pixel = red2 | green2 | blue2 | at;//二值化处理
                            if (pixel != Color.TRANSPARENT && pixel != Color.WHITE) {
                                //有颜色的地方是1，无颜色的地方是0
                                sb.append("1");
                            } else {
                                sb.append("0");
                            }
                            // The last byte of a row is padded with zero bits when the width is
                            // not a multiple of 8.
                            if (j == lineMaxPx - 1 && sb.length() < 8) {//最后一位不足八位补零
                                int add = 8 - sb.length();
                                for (int k = 0; k < add; ++k) {
                                    sb.append("0");
                                }
                            }
                            if (sb.length() == 8) {
                                int btNum = Integer.parseInt(sb.toString(), 2);
                                // j is the last pixel of the current 8-pixel group, and this maps
                                // it to its byte within the row. For example, j = 7 gives 0, j =
                                // 15 gives 1, and the padded j = 379 gives 47.
                                int index2 = (j + 7) / 8 * 8;
                                index2 = (index2 + 1) / 8 - 1;
                                index2 = index2 + lineMaxLine * i;
                                bytes[index2] = (byte) (btNum & 0xff);
                                //每两个字节交换顺序
                                if ((index2 + 1) % 2 == 0) {
                                    byte temp = bytes[index2 - 1];
                                    bytes[index2 - 1] = bytes[index2];
                                    bytes[index2] = temp;
                                }
                                sb = new StringBuilder();
                            }
                        }
                    }
                    // Each chunk records its width in dots, its row count and its top offset
                    // within the page; left is always 0.
                    ixvodorPrinterByteArrayHelper tcpPrinterByteArrayHelper = new ixvodorPrinterByteArrayHelper();
                    tcpPrinterByteArrayHelper.setWidth(lineMaxPx);
                    tcpPrinterByteArrayHelper.setHeight(row);
                    tcpPrinterByteArrayHelper.setLeft(0);
                    tcpPrinterByteArrayHelper.setTop(yIndex);
                    // Only the packed bits are compressed; width and height stay uncompressed in
                    // the helper.
                    byte[] newBytes = LZOUtil.lzo1xCompress(bytes);
                    tcpPrinterByteArrayHelper.setByteArray(newBytes);
                    byteArrayList.add(tcpPrinterByteArrayHelper);
                    if (tmpB != null && !tmpB.isRecycled()) {
                        tmpB.recycle();
                    }
                }
                if (tmpBitmap != null && !tmpBitmap.isRecycled()) {
                    tmpBitmap.recycle();
                }
            }
            bitmapList.clear();
            // The caller's background bitmap is recycled and cleared, so it cannot be reused by
            // the caller after this call.
            if (labelParamHelper.getBackground() != null && !labelParamHelper.getBackground().isRecycled()) {
                labelParamHelper.getBackground().recycle();
                labelParamHelper.setBackground(null);
            }
            if (bitmapPage != null && !bitmapPage.isRecycled()) {
                bitmapPage.recycle();
            }
            return byteArrayList;
        } catch (Exception ex) {
            System.out.println("生成块点阵内容异常，原因：" + ex.toString());
            // Any failure is logged and gives null rather than a partial list.
            return null;
        }
    }

    /**
     * Returns the overlap of the block with the label, or an empty rect when either is empty. When
     * they do not overlap, setIntersect leaves the rect at (0, 0, 0, 0), so isEmpty is true.
     */
    private Rect getNewBlockRect(Rect rectLabel, Rect rectBlock) {
        Rect afterRect = new Rect(0, 0, 0, 0);
        try {
            if (rectLabel.isEmpty() || rectBlock.isEmpty()) {
                return afterRect;
            }
            afterRect.setIntersect(rectLabel, rectBlock);
        } catch (Exception ex) {
            System.out.println("获取块在模板中的区域异常，原因：" + ex.getMessage());
        }
        return afterRect;
    }
}
