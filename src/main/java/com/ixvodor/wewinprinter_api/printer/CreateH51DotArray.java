/*
 * Renders a label's text, line, frame and image blocks into one page bitmap, turns it to match the
 * print direction, and packs it into LZO-compressed 1-bit bands for the printer. All the work
 * happens in one call to getDotArrayFromPixelsForH51. It scales the label size by the horizontal
 * and vertical factors and draws each block on its own scaled bitmap. It then turns the block by
 * its own rotation, clips it with getNewBlockRect and pastes it onto the turned page at a
 * corner-mapped position. The page is padded to printPageWidth bytes of dots, cut into bands of at
 * most 4096 raw bytes, and each band is packed, compressed and returned with its width, height and
 * top offset. Any exception yields null.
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
 * Keeps no per-call state apart from the static verticalScale, so each call to
 * getDotArrayFromPixelsForH51 rebuilds everything from its arguments.
 */
public class CreateH51DotArray {
    //垂直缩放的比例
    public static float verticalScale = 1.4778326F;

    /**
     * Volatile so that the double-checked locking in getInstance never hands out a half-built
     * object to another thread.
     */
    private volatile static CreateH51DotArray instance = null;

    public CreateH51DotArray() {

    }

    /**
     * Lazily creates one shared instance and locks only on the first call. The constructor is
     * public, so callers can still make other instances.
     */
    public static CreateH51DotArray getInstance() {
        if (instance == null) {
            synchronized (CreateH51DotArray.class) {
                if (instance == null) {
                    instance = new CreateH51DotArray();
                }
            }
        }
        return instance;
    }

    /**
     * 从像素生成H51数组
     */
    public ArrayList<ixvodorPrinterByteArrayHelper> getDotArrayFromPixelsForH51(ixvodorPrinterLabelParamHelper labelParam, int printWidth, int printHeight, int printDirection,
                                                                              float fPrintWidth, float fPrintHeight, int printPageWidth, boolean isAutoForwardOff) {
        ArrayList<ixvodorPrinterByteArrayHelper> ixvodorPrinterByteArrayHelperList = null;
        try {
            // Each call overwrites this static with the vertical factor, and it is shared by every
            // instance. This class only writes it.
            CreateH51DotArray.verticalScale = fPrintHeight;
            ixvodorPrinterByteArrayHelperList = new ArrayList<>();
            ArrayList<Bitmap> bitmapArrayList = new ArrayList<>();
            int printPageHeight;

            //按打印方向修正宽高
            if (printDirection == 1 || printDirection == 3) {
                // For 90° and 270° the label is turned, so width takes the vertical factor and
                // height the horizontal one. Example: 50x30 with fPrintWidth 8 and fPrintHeight 12
                // gives 600x240. The height is capped because it becomes the page width after the
                // turn.
                printWidth = ixvodorPrinterManager.getInstance().MathFloat(printWidth * fPrintHeight);
                printHeight = ixvodorPrinterManager.getInstance().MathFloat(printHeight * fPrintWidth);
                if (printHeight > printPageWidth * 8) {
                    printHeight = printPageWidth * 8;
                }
            } else {
                printWidth = ixvodorPrinterManager.getInstance().MathFloat(printWidth * fPrintWidth);
                printHeight = ixvodorPrinterManager.getInstance().MathFloat(printHeight * fPrintHeight);
                // printPageWidth is counted in bytes, so times 8 is the head width in dots. The
                // label is clipped to it.
                if (printWidth > printPageWidth * 8) {
                    printWidth = printPageWidth * 8;
                }
            }

            // Clears no flags and turns on anti-aliasing and bitmap filtering for every draw
            // through a canvas that uses this filter.
            PaintFlagsDrawFilter drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
            Bitmap newBitmap;
            // The background is stretched to the scaled label size. Without one, a blank ARGB page
            // of the same size is used.
            if (labelParam.getBackground() != null) {
                newBitmap = Bitmap.createScaledBitmap(labelParam.getBackground(), printWidth, printHeight, true);
            } else {
                newBitmap = Bitmap.createBitmap(printWidth, printHeight, Bitmap.Config.ARGB_8888);
            }
            //创建
            Matrix matrix = new Matrix();
            // Turns the page about its centre by the print direction. For 1 and 3 the result has
            // width and height swapped, so bitmap2 is already in printer orientation.
            matrix.setRotate(printDirection * 90, newBitmap.getWidth() / 2, newBitmap.getHeight() / 2);
            Bitmap bitmap2 = Bitmap.createBitmap(newBitmap, 0, 0, newBitmap.getWidth(), newBitmap.getHeight(), matrix, true);

            // createBitmap with a matrix may return an immutable bitmap, and a Canvas cannot wrap
            // one, so a mutable copy is taken.
            if (!bitmap2.isMutable()) bitmap2 = bitmap2.copy(Bitmap.Config.ARGB_8888, true);
            Canvas canvas = new Canvas(bitmap2);
            // Without a background the page is filled white. Drawing transparent in the default
            // SRC_OVER mode leaves a background's pixels as they were.
            if (labelParam.getBackground() == null)
                canvas.drawColor(Color.WHITE);
            else
                canvas.drawColor(Color.TRANSPARENT);
            canvas.setDrawFilter(drawFilter);
            Paint mPaint;
            //开始画块至面板上
            int i = 0;
            // Each skipped block increments i before continue; otherwise the while loop would spin
            // on the same block.
            while (i < labelParam.getBlockParamList().size()) {
                //画块
                ixvodorPrinterBlockParamHelper blockParam = labelParam.getBlockParamList().get(i);
                mPaint = blockParam.getPaint();        //单个块的画笔
                // Java's % keeps the sign, so a rotation of -90 stays -90 here rather than
                // becoming 270.
                float fRotate = blockParam.getRotation() % 360;
                float blockWidth = blockParam.getWidth();   //块的宽度
                float blockHeight = blockParam.getHeight(); //块的高度
                float blockLeft = blockParam.getLeft();    //块的x坐标
                float blockTop = blockParam.getTop();     //块的y坐标
                if (blockParam.getViewType() == ixvodorPrinterBlockParamHelper.ViewTypeEnum.text) {
                    if (blockParam.getBlockTextParamList() == null) {
                        i++;
                        continue;
                    }

                    // Text blocks grow to the widest measured line, so long lines are not cut at
                    // the declared width.
                    for (String block : blockParam.getBlockTextParamList()) {
                        float tempBlockWidth = mPaint.measureText(block);
                        blockWidth = tempBlockWidth > blockWidth ? tempBlockWidth : blockWidth;
                    }
                }

                int integerBlockWidth = ixvodorPrinterManager.getInstance().MathFloat(blockWidth);
                int integerBlockHeight = ixvodorPrinterManager.getInstance().MathFloat(blockHeight);

                int integerBlockLeft = ixvodorPrinterManager.getInstance().MathFloat(blockLeft);
                int integerBlockTop = ixvodorPrinterManager.getInstance().MathFloat(blockTop);
                // Block positions are scaled with the same factor swap as the page size, so they
                // land in the scaled label space.
                if (printDirection == 1 || printDirection == 3) {
                    integerBlockLeft = ixvodorPrinterManager.getInstance().MathFloat(integerBlockLeft * fPrintHeight);
                    integerBlockTop = ixvodorPrinterManager.getInstance().MathFloat(integerBlockTop * fPrintWidth);
                } else {
                    integerBlockLeft = ixvodorPrinterManager.getInstance().MathFloat(integerBlockLeft * fPrintWidth);
                    integerBlockTop = ixvodorPrinterManager.getInstance().MathFloat(integerBlockTop * fPrintHeight);
                }

                //块的旋转角度加上打印方向的旋转角度
                float fTotalRotate = (printDirection * 90 + fRotate) % 360;

                int scaledBlockWidth;
                int scaledBlockHeight;
                // Only an exact 90 or 270 swaps the factors. Any other angle, including negative
                // ones, uses the unswapped factors.
                if (fTotalRotate == 90 || fTotalRotate == 270) {
                    scaledBlockWidth = ixvodorPrinterManager.getInstance().MathFloat(integerBlockWidth * fPrintHeight);
                    scaledBlockHeight = ixvodorPrinterManager.getInstance().MathFloat(integerBlockHeight * fPrintWidth);
                } else {
                    scaledBlockWidth = ixvodorPrinterManager.getInstance().MathFloat(integerBlockWidth * fPrintWidth);
                    scaledBlockHeight = ixvodorPrinterManager.getInstance().MathFloat(integerBlockHeight * fPrintHeight);
                }

                // A block that scales to zero or negative size cannot back a Bitmap, so it is
                // skipped.
                if (scaledBlockWidth <= 0 || scaledBlockHeight <= 0) {
                    i++;
                    continue;
                }

                Bitmap bitmap = Bitmap.createBitmap(scaledBlockWidth, scaledBlockHeight, Bitmap.Config.ARGB_8888);
                Canvas canvasBlock = new Canvas(bitmap);
                canvasBlock.drawColor(Color.TRANSPARENT);
                // Scaling the block canvas lets the drawing below use unscaled label units while
                // filling the scaled bitmap.
                if (fTotalRotate == 90 || fTotalRotate == 270) {
                    canvasBlock.scale(fPrintHeight, fPrintWidth);
                } else {
                    canvasBlock.scale(fPrintWidth, fPrintHeight);
                }

                // Only non-text blocks get the smoothing filter. Text is drawn with anti-aliasing
                // and dither turned off on its Paint, so glyph edges stay hard black and white.
                if (blockParam.getViewType() != ixvodorPrinterBlockParamHelper.ViewTypeEnum.text) {
                    canvasBlock.setDrawFilter(drawFilter);
                }

                //画文本块
                if (blockParam.getViewType() == ixvodorPrinterBlockParamHelper.ViewTypeEnum.text) {
                    try {
                        if (blockParam.getBlockTextParamList() == null) {
                            i++;
                            continue;
                        }

                        mPaint.setAntiAlias(false);
                        mPaint.setDither(false);
                        Paint.FontMetrics fontMetrics = mPaint.getFontMetrics();
                        // The number of rows is the block height divided by one line's height,
                        // clamped to at least 1 and at most the number of strings. Example: height
                        // 60 with 20-unit lines gives 3 rows, and of 5 strings only the first 3
                        // are drawn.
                        int count = Math.round(integerBlockHeight / (fontMetrics.descent - fontMetrics.ascent + fontMetrics.leading));
                        count = count < 1 ? 1 : count;
                        count = count > blockParam.getBlockTextParamList().length ? blockParam.getBlockTextParamList().length : count;
                        Rect targetRect = new Rect(0, 0, integerBlockWidth, integerBlockHeight / count);
                        // Centres the font's top-to-bottom box inside one row, measured from the
                        // row's top.
                        float baseline = targetRect.top + (targetRect.bottom - targetRect.top - fontMetrics.bottom + fontMetrics.top) / 2 - fontMetrics.top;
                        // Because targetRect.top is 0, this reduces to the row height. Each line
                        // therefore moves down by exactly one row.
                        float leading = baseline + (targetRect.height() - baseline);
                        float rowHeight = baseline;//绘制的Y坐标
                        float widthLocation = 0;
                        // A null string is skipped without advancing rowHeight, so the next string
                        // takes its row.
                        for (int j = 0; j < count; j++) {
                            String text = blockParam.getBlockTextParamList()[j];
                            if (text == null)
                                continue;

                            // LEFT and any other alignment keep x at 0. CENTER and RIGHT set the
                            // anchor that the Paint's own text alignment is measured from.
                            switch (blockParam.getPaintTextAlign()) {
                                case CENTER: //居中
                                    widthLocation = integerBlockWidth / 2;
                                    break;
                                case RIGHT: //右对齐
                                    widthLocation = integerBlockWidth;
                                    break;
                            }
                            canvasBlock.drawText(text, widthLocation, rowHeight, mPaint);
                            rowHeight += leading;
                        }
                    } catch (Exception ex) {
                        System.out.println("重写文本至图片异常，原因：" + ex.toString());
                    }
                }

                //画线或线框
                if (blockParam.getViewType().toString().endsWith("line")) {
                    try {
                        Paint linePaint = new Paint();
                        linePaint.setStrokeWidth(blockParam.getLineWidth());//线条宽度
                        linePaint.setAntiAlias(true);
                        linePaint.setStyle(Paint.Style.STROKE);
                        // Strokes are centred on the path, so the path is inset by half the line
                        // width to keep the stroke inside the block.
                        float halfLineWidth = blockParam.getLineWidth() / 2.0F;
                        Path path = new Path();
                        if (blockParam.getViewType() == ixvodorPrinterBlockParamHelper.ViewTypeEnum.rectangle_line) {
                            // Example: line width 2 and a 100x40 block give a right edge at 99 and
                            // a bottom edge at 39, with top and left at 1.
                            int strokeRight = ixvodorPrinterManager.getInstance().MathFloat(0 + blockWidth - halfLineWidth); //画线的右坐标，线宽折半操作
                            int strokeBottom = ixvodorPrinterManager.getInstance().MathFloat(0 + blockHeight - 2 * halfLineWidth + halfLineWidth); //画线的底坐标，线宽折半操作
                            //上右下左各画一条线拼成矩形
                            path.moveTo(0, halfLineWidth); // 此点为多边形的起点
                            path.lineTo(strokeRight, halfLineWidth);
                            path.lineTo(strokeRight, strokeBottom);
                            path.lineTo(0 + halfLineWidth, strokeBottom);
                            path.lineTo(0 + halfLineWidth, halfLineWidth);
                        } else {
                            // A plain line runs along the block's top edge, inset by half its
                            // width, across the full block width.
                            path.moveTo(0, halfLineWidth); // 此点为多边形的起点
                            path.lineTo(0 + blockWidth, halfLineWidth);
                        }
                        canvasBlock.drawPath(path, linePaint);
                    } catch (Exception ex) {
                        System.out.println("重绘线、线框至图片异常，原因：" + ex.toString());
                    }
                }

                //画图像块
                if (blockParam.getViewType() == ixvodorPrinterBlockParamHelper.ViewTypeEnum.image) {
                    Paint mPaintImage = new Paint();
                    mPaintImage.setStrokeWidth(1);//线条宽度
                    mPaintImage.setAntiAlias(true);
                    mPaintImage.setStyle(Paint.Style.FILL);//实心
                    if (blockParam.getBitmap() == null) {
                        i++;
                        continue;
                    }

                    // The copy is drawn and then recycled in the finally block, so the block's own
                    // bitmap is never recycled here.
                    Bitmap bitmapImage = blockParam.getBitmap().copy(Bitmap.Config.ARGB_8888, true);
                    if (bitmapImage == null) {
                        i++;
                        continue;
                    }

                    boolean bHasError = true;
                    try {
                        Matrix matrixImage = new Matrix();
                        // The image is shrunk by the multiple and centred. Example: a 200x100
                        // image with multiple 2 becomes 100x50, and in a 120x60 block it gets dx
                        // 10 and dy 5.
                        matrixImage.postScale(1 / blockParam.getImageScaleMultiple(), 1 / blockParam.getImageScaleMultiple());  //使图片按给定的倍数进行等比缩放
                        float dx = (integerBlockWidth - (bitmapImage.getWidth() / blockParam.getImageScaleMultiple())) / 2F;
                        float dy = (integerBlockHeight - (bitmapImage.getHeight() / blockParam.getImageScaleMultiple())) / 2F;
                        matrixImage.postTranslate(dx, dy);  //将缩放后的图片按一定的偏移量进行偏移
                        canvasBlock.drawBitmap(bitmapImage, matrixImage, mPaintImage);
                        matrixImage.postTranslate(-dx, -dy);
                        bHasError = false;
                    } catch (Exception ex) {
                        System.out.println("重写图像至图片异常，原因：" + ex.toString());
                    } finally {
                        if (!bitmapImage.isRecycled()) {
                            bitmapImage.recycle();
                        }
                    }

                    // If drawing the image failed, the block is dropped rather than pasted blank.
                    if (bHasError) {
                        i++;
                        continue;
                    }
                }

                // The clip area is the scaled label in unrotated coordinates, which is the space
                // the block positions use.
                int l = 0, t = 0, r = printWidth, b = printHeight;

                Matrix matrix2 = new Matrix();
                // Applies only the block's own rotation about its centre. createBitmap grows the
                // result to the turned bounding box.
                matrix2.setRotate(fRotate, bitmap.getWidth() / 2, bitmap.getHeight() / 2);  //以每块的中间点进行旋转
                Bitmap bitmap3 = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix2, true);
                //以下处理块的范围，处理块的内容
                Rect rect = new Rect(l, t, r, b);
                //如果块超出面板的区域 则裁剪掉超出的区域
                Rect rectR = getNewBlockRect(rect, new Rect(integerBlockLeft, integerBlockTop, integerBlockLeft + bitmap3.getWidth(), integerBlockTop + bitmap3.getHeight()));
                // A block lying wholly outside the label leaves an empty intersection and is
                // skipped.
                if (rectR.isEmpty()) {
                    if (!bitmap3.isRecycled())
                        bitmap3.recycle();
                    i++;
                    continue;
                }

                // rectR is the visible part in page coordinates. Subtracting the block's origin
                // gives the offset inside bitmap3, which is 0 or more.
                Bitmap blockReBmp = Bitmap.createBitmap(bitmap3, rectR.left - integerBlockLeft, rectR.top - integerBlockTop, rectR.width(), rectR.height(), null, true);
                if (bitmap3 != null && !bitmap3.isRecycled()) {
                    bitmap3.recycle();
                }

                Matrix matrix3 = new Matrix();
                // The clipped part is turned by the print direction so it matches the orientation
                // of bitmap2.
                matrix3.setRotate(printDirection * 90, blockReBmp.getWidth() / 2, blockReBmp.getHeight() / 2);  //以每块的中间点旋转
                Bitmap bitmapPrintPart = Bitmap.createBitmap(blockReBmp, 0, 0, blockReBmp.getWidth(), blockReBmp.getHeight(), matrix3, true);

                //打印方向  1 90°   2 180°   3 270°
                //移动块到各角
                int[] sourceStationXY = {integerBlockLeft < 0 ? 0 : integerBlockLeft, integerBlockTop < 0 ? 0 : integerBlockTop};
                // Each array maps the block's clipped top-left corner onto the turned page.
                // Example: a page 384 wide and 240 high with a block at left 10, top 20 and size
                // 100x50 lands at x 240-20-50=170, y 10 for direction 1.
                int[] printStationXY = {integerBlockTop < 0 ? 0 : integerBlockTop, printWidth - (integerBlockLeft < 0 ? 0 : integerBlockLeft) - rectR.width()};
                int[] printStationXYL = {printWidth - (integerBlockLeft < 0 ? 0 : integerBlockLeft) - rectR.width(), printHeight - (integerBlockTop < 0 ? 0 : integerBlockTop) - rectR.height()};
                int[] printStationXYR = {printHeight - (integerBlockTop < 0 ? 0 : integerBlockTop) - rectR.height(), (integerBlockLeft < 0 ? 0 : integerBlockLeft)};
                Point printPoint = new Point(0, 0);
                switch (printDirection) {
                    case 1:
                        //90°
                        printPoint.x = printStationXYR[0];
                        printPoint.y = printStationXYR[1];
                        break;
                    case 2:
                        //180°
                        printPoint.x = printStationXYL[0];
                        printPoint.y = printStationXYL[1];
                        break;
                    case 3:
                        //270°
                        printPoint.x = printStationXY[0];
                        printPoint.y = printStationXY[1];
                        break;
                    default:
                        //0°
                        printPoint.x = sourceStationXY[0];
                        printPoint.y = sourceStationXY[1];
                }

                // With auto forward off, every block is shifted left by 16 units scaled by
                // fPrintWidth, then clamped at 0.
                printPoint.x -= (isAutoForwardOff ? ixvodorPrinterManager.getInstance().MathFloat(16 * fPrintWidth) : 0);
                printPoint.x = printPoint.x < 0 ? 0 : printPoint.x;
                printPoint.y = printPoint.y < 0 ? 0 : printPoint.y;
                // Pastes the part onto bitmap2 through canvas, which wraps it.
                canvas.drawBitmap(bitmapPrintPart, printPoint.x, printPoint.y, null);

                if (!bitmapPrintPart.isRecycled()) {
                    bitmapPrintPart.recycle();
                }
                i++;
            }

            Bitmap bitmap = null;
            // Copies the page onto a bitmap exactly the head width in dots. Columns past bitmap2's
            // width stay transparent and pack as 0 bits.
            bitmap = Bitmap.createBitmap(printPageWidth * 8, bitmap2.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas1 = new Canvas(bitmap);
            canvas1.drawColor(Color.TRANSPARENT);
            canvas1.setDrawFilter(drawFilter);
            canvas1.drawBitmap(bitmap2, 0, 0, null);

            if (bitmap2 != null && !bitmap2.isRecycled()) {
                bitmap2.recycle();
            }

            //旋转、缩放后所画的一张图加入解析图片的列表，等待图片解析转为点阵数据
            bitmapArrayList.add(bitmap);

            //把图片上的内容转换成H51的点阵数据
            printPageHeight = (printDirection == 1 || printDirection == 3) ? printWidth : printHeight;

            // The list holds just the single padded page added above.
            for (Bitmap b : bitmapArrayList) {
                ixvodorPrinterManager.getInstance().saveDebugImage(b);
                i = 0;
                int j, k, l, m;
                int allHeight, perHeightToRead, countToRead;
                allHeight = b.getHeight() > printPageHeight ? printPageHeight : b.getHeight();
                // Rows per band are 4096 divided by bytes per row. Example: printPageWidth 48
                // gives 48 bytes and 85 rows, so a 240-row page gives bands of 85, 85 and 70.
                perHeightToRead = 4096 / (((b.getWidth() > printPageWidth * 8 ? printPageWidth * 8 : b.getWidth()) + 7) / 8); // 每次读4096字节的内容
                countToRead = allHeight / perHeightToRead;
                m = allHeight % perHeightToRead;
                if (m > 0) {
                    countToRead += 1;
                }

                StringBuilder stringBuilder = new StringBuilder();
                int offsetHeight = 0;
                while (i < countToRead) {
                    byte[] preBuffer, byteBuffer;
                    // Every band but the last is full. The last takes the rows that remain.
                    j = i == countToRead - 1 ? allHeight - i * perHeightToRead : perHeightToRead;
                    // Cuts this band's rows from the page, no wider than the head.
                    Bitmap bitmapArray = Bitmap.createBitmap(b, 0, i * perHeightToRead, b.getWidth() > printPageWidth * 8 ? printPageWidth * 8 : b.getWidth(), j); //需要处理的区域，当为最后1次读时所处理的区域
                    int mWidth = bitmapArray.getWidth();
                    // Bytes per row round up, so a 10-dot row takes 2 bytes.
                    int byteWidth = mWidth % 8 == 0 ? mWidth / 8 : mWidth / 8 + 1;
                    k = byteWidth * 1 * j; //预读的数据，此次要发送的数据
                    byteBuffer = new byte[k];
                    int[] pixels = new int[mWidth * j];
                    bitmapArray.getPixels(pixels, 0, mWidth, 0, 0, mWidth, bitmapArray.getHeight());

                    for (m = 0; m < j; m++) {
                        // A fresh builder per row means a row's bits never spill into the next
                        // row.
                        stringBuilder = new StringBuilder();

                        for (l = 0; l < mWidth; l++) {
                            if (((m * mWidth) + l) > pixels.length) {
                                break;
                            }

                            // Each colour channel is rounded to 0 or 255 and alpha is kept. The
                            // sign-extended alpha shift is undone by the left shift below.
                            int alpha = (pixels[m * mWidth + l] & 0xFF000000) >> 24;
                            int r = (pixels[m * mWidth + l] & 0x00FF0000) >> 16;
                            int g = (pixels[m * mWidth + l] & 0x0000FF00) >> 8;
                            int b1 = (pixels[m * mWidth + l] & 0x000000FF);
                            r = (r < 128) ? 0 : 255;
                            g = (g < 128) ? 0 : 255;
                            b1 = (b1 < 128) ? 0 : 255;
                            alpha = (alpha << 24);
                            r = (r << 16);
                            g = (g << 8);
                            int ARGB = alpha | r | g | b1;
                            // A pixel is blank only if, after rounding, it is fully transparent
                            // black or opaque white. Every other value, including part-transparent
                            // white, sets a bit.
                            if (ARGB != Color.TRANSPARENT && ARGB != Color.WHITE) {
                                stringBuilder.append("1"); //有色
                            } else {
                                stringBuilder.append("0"); //无色
                            }

                            // The last byte of a row is padded with zero bits on the right.
                            if (l == mWidth - 1 && stringBuilder.length() < 8) //如果此行不足8个字符，则后面补为0
                            {
                                int fillCount = 8 - stringBuilder.length();
                                for (int n = 0; n < fillCount; n++)
                                    stringBuilder.append("0");
                            }

                            if (stringBuilder.length() == 8) { //满8个字符
                                // Parsed as binary, so the leftmost pixel becomes the highest bit.
                                int numberBuffer = Integer.parseInt(stringBuilder.toString(), 2);
                                // Gives the byte column for pixel l plus the row start. Example: l
                                // 7 gives 0, l 15 gives 1, and l 9 in a 10-dot row also gives 1.
                                int nIndex = (l + 7) / 8 * 8 + 1; //第几个字符,从1算起
                                nIndex = nIndex / 8 - 1 + m * byteWidth;
                                byteBuffer[nIndex] = (byte) (numberBuffer & 0xFF);
                                // Bytes are paired by their absolute index in the band buffer.
                                // Writing an odd index exchanges it with the byte before it, so
                                // each even/odd pair ends up in reverse order.
                                if (0 == (nIndex + 1) % 2) {
                                    int n = nIndex - 1;
                                    byte temp = byteBuffer[n];
                                    byteBuffer[n] = byteBuffer[nIndex];
                                    byteBuffer[nIndex] = temp;
                                }
                                stringBuilder = new StringBuilder();
                            }
                        }
                    }

                    ixvodorPrinterByteArrayHelper ixvodorPrinterByteArrayHelper = new ixvodorPrinterByteArrayHelper();
                    ixvodorPrinterByteArrayHelper.setWidth(mWidth);
                    ixvodorPrinterByteArrayHelper.setHeight(j);
                    ixvodorPrinterByteArrayHelper.setLeft(0);
                    // Tops accumulate band heights, so the example bands sit at 0, 85 and 170.
                    ixvodorPrinterByteArrayHelper.setTop(offsetHeight);
                    // Only the compressed bytes are stored. The width and height are needed to
                    // rebuild the raw band size.
                    preBuffer = LZOUtil.lzo1xCompress(byteBuffer);
                    ixvodorPrinterByteArrayHelper.setByteArray(preBuffer);
                    ixvodorPrinterByteArrayHelperList.add(ixvodorPrinterByteArrayHelper);
                    offsetHeight += j;

                    if (bitmapArray != null && !bitmapArray.isRecycled()) {
                        bitmapArray.recycle();
                    }
                    i++;
                }

                if (!b.isRecycled()) {
                    b.recycle();
                }
            }

            bitmapArrayList.clear();

            // The caller's background is recycled and cleared here, so labelParam cannot be
            // printed again with it.
            if (labelParam.getBackground() != null && !labelParam.getBackground().isRecycled()) {
                labelParam.getBackground().recycle();
                labelParam.setBackground(null);
            }

            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        } catch (Exception ex) {
            // Any failure discards bands already built and returns null instead of a partial list.
            ixvodorPrinterByteArrayHelperList = null;
            System.out.println("生成块点阵内容异常，原因：" + ex.toString());
        }

        return ixvodorPrinterByteArrayHelperList;
    }

    /**
     * 获取块在模板中的区域
     */
    private Rect getNewBlockRect(Rect printRect, Rect blockRect) {
        // Returns the part of blockRect inside printRect, or an empty rect when either input is
        // empty or they do not overlap. Example: a print area 0 to 384 and a block 370 to 420 give
        // 370 to 384.
        Rect rect = new Rect(0, 0, 0, 0);
        try {
            if (printRect.isEmpty() || blockRect.isEmpty()) {
                return rect;
            }
            // When the rectangles do not intersect, setIntersect leaves rect unchanged, so it
            // stays empty.
            rect.setIntersect(printRect, blockRect);
        } catch (Exception ex) {
            System.out.println("获取块在模板中的区域异常，原因：" + ex.getMessage());
        }
        return rect;
    }
}
