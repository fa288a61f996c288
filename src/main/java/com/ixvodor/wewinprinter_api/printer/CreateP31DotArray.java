/*
 * Turns a label description into a 1-bit dot matrix for a printer head, returned as LZO-compressed
 * horizontal bands. A lazily created singleton exposes one conversion method. It builds a page
 * bitmap from the scaled background or a white fill and turns it by the direction's quarter turns.
 * Each block (text, lines, rectangles, images) is drawn on its own scaled bitmap, rotated, cropped
 * to the page and pasted at its position in the rotated frame. The page is then padded to the head
 * width, cut into bands of at most 2048 packed bytes, thresholded to bits, packed with byte pairs
 * swapped and compressed. Each call writes the vertical multiple into a shared static field and
 * recycles the label's background bitmap.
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

public class CreateP31DotArray {

    /**
     * Volatile, so the double-checked lock below hands other threads a fully constructed object.
     */
    private static volatile CreateP31DotArray instance = null;

    /**
     * The first check avoids locking once the instance exists; the second, inside the lock, keeps
     * two racing first callers from creating two instances.
     */
    public static CreateP31DotArray getInstance() {
        if (null == instance) {
            synchronized (CreateP31DotArray.class) {
                if (null == instance) {
                    instance = new CreateP31DotArray();
                }
            }
        }
        return instance;
    }

    /**
     * Returns one helper per band, top to bottom, or null if any step throws an Exception;
     * head_width is in bytes and the multiples scale label units to dots.
     */
    public ArrayList<ixvodorPrinterByteArrayHelper> getDotArrayFromPixelsForP31(ixvodorPrinterLabelParamHelper labelParam, int row, int col, int directiontype, float horizontal_multiple, float vertical_multiple, int head_width) {
        try {
            //垂直倍率保存到全局
            verticalScale = vertical_multiple;
            //logo点阵数组
            ArrayList<ixvodorPrinterByteArrayHelper> P31list = new ArrayList<>();
            //bit大小限制成1024 * 2
            int maxByteSize = 2048;
            //分页截屏数组
            ArrayList<Bitmap> bitmaparr = new ArrayList<>();
            //打印宽度使用的点   打印高度使用的点
            int printWidth = 0, printHeight = 0;
            // With head_width in bytes, a 48-byte head gives 384 dots; the printed width is
            // clamped to this and later padded to it.
            int maxwidth = head_width * 8;
            //config宽度 高度
            if (directiontype == 1 || directiontype == 3) {
                //因为旋转了所以用高度替换
                printWidth = ixvodorPrinterManager.getInstance().MathFloat(col * vertical_multiple);
                printHeight = ixvodorPrinterManager.getInstance().MathFloat(row * horizontal_multiple);
                //修改画布宽度小于最大宽度
                if (printHeight > maxwidth) {
                    printHeight = maxwidth;
                }
            } else {
                printWidth = ixvodorPrinterManager.getInstance().MathFloat(row * horizontal_multiple);
                printHeight = ixvodorPrinterManager.getInstance().MathFloat(col * vertical_multiple);
                //修改画布宽度小于最大宽度
                if (printWidth > maxwidth) {
                    printWidth = maxwidth;
                }
            }

            // Antialiasing and bitmap filtering apply only on canvases this filter is set on; text
            // canvases skip it so glyph edges stay hard for thresholding.
            PaintFlagsDrawFilter pfd = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG
                    | Paint.FILTER_BITMAP_FLAG);

            Bitmap resultMap = null;
            if (labelParam.getBackground() != null) {
                resultMap = Bitmap.createScaledBitmap(labelParam.getBackground(), printWidth, printHeight, true);
            } else {
                //创建一张透明图片
                resultMap = Bitmap.createBitmap(printWidth, printHeight, Bitmap.Config.ARGB_8888);
            }
            //对画布进行旋转 所有内容要重新写入到新画布上
            Matrix rotateMatrix = new Matrix();
            // Positive angles turn clockwise on Android, so direction 1 makes a 100x384 page
            // 384x100, and the clamped side becomes the width.
            rotateMatrix.setRotate(directiontype * 90, resultMap.getWidth() / 2, resultMap.getHeight() / 2);
            resultMap = Bitmap.createBitmap(resultMap, 0, 0, resultMap.getWidth(), resultMap.getHeight(), rotateMatrix, true);

            // A Canvas needs a mutable bitmap, and the matrix form of createBitmap may return an
            // immutable one.
            if (!resultMap.isMutable()) resultMap = resultMap.copy(Bitmap.Config.ARGB_8888, true);
            Canvas mCanvas = new Canvas(resultMap);
            // The white fill is used only without a background; drawing TRANSPARENT with the
            // default blend leaves the background pixels as they are.
            if (labelParam.getBackground() == null) {
                //为防止画布透明 全部先填充
                mCanvas.drawColor(Color.WHITE);
            } else {
                mCanvas.drawColor(Color.TRANSPARENT);
            }
            mCanvas.setDrawFilter(pfd);
            //块列表的所有内容依次写入大图
            for (int i = 0; i < labelParam.getBlockParamList().size(); i++) {
                ixvodorPrinterBlockParamHelper pbp = labelParam.getBlockParamList().get(i);
                //画笔
                Paint paint = pbp.getPaint();
                //旋转方向进行判断
                float blockRotation = pbp.getRotation() % 360;
                //宽高起点
                float width = pbp.getWidth(), height = pbp.getHeight(), left = pbp.getLeft(), top = pbp.getTop();
                // A text block is widened to its widest measured line so no line is cut off on the
                // right.
                if (pbp.getViewType() == ixvodorPrinterBlockParamHelper.ViewTypeEnum.text) {
                    if (pbp.getBlockTextParamList() == null) continue;
                    //宽度取块宽与最大文字宽度中的较大值
                    for (String item : pbp.getBlockTextParamList()) {
                        float textWidth = paint.measureText(item);
                        if (textWidth > width) {
                            width = textWidth;
                        }
                    }
                }
                //创建一块画布用于重绘
                int intwidth = ixvodorPrinterManager.getInstance().MathFloat(width), intheight = ixvodorPrinterManager.getInstance().MathFloat(height);
                int intleft = 0, inttop = 0;
                // Positions are rounded first, then scaled by the factor of the axis they land on;
                // in directions 1 and 3 left takes the vertical multiple and top the horizontal
                // one, as the page sizes do.
                int tempLeft = ixvodorPrinterManager.getInstance().MathFloat(left);
                int tempTop = ixvodorPrinterManager.getInstance().MathFloat(top);
                if (directiontype == 1 || directiontype == 3) {
                    intleft = ixvodorPrinterManager.getInstance().MathFloat(tempLeft * vertical_multiple);
                    inttop = ixvodorPrinterManager.getInstance().MathFloat(tempTop * horizontal_multiple);
                } else {
                    intleft = ixvodorPrinterManager.getInstance().MathFloat(tempLeft * horizontal_multiple);
                    inttop = ixvodorPrinterManager.getInstance().MathFloat(tempTop * vertical_multiple);
                }
                // When block rotation plus page turn makes a quarter turn, the two multiples swap.
                // With intwidth 100, intheight 20, horizontal 1.0, vertical 1.5 and a total of 90,
                // the canvas is 150x20.
                float totalRotation = (directiontype * 90 + blockRotation) % 360;
                //画布的宽高需要结合block的旋转方向
                int canvasWidth, canvasHeight;
                if (totalRotation == 90 || totalRotation == 270) {
                    //反过来
                    canvasWidth = ixvodorPrinterManager.getInstance().MathFloat(intwidth * vertical_multiple);
                    canvasHeight = ixvodorPrinterManager.getInstance().MathFloat(intheight * horizontal_multiple);
                } else {
                    canvasWidth = ixvodorPrinterManager.getInstance().MathFloat(intwidth * horizontal_multiple);
                    canvasHeight = ixvodorPrinterManager.getInstance().MathFloat(intheight * vertical_multiple);
                }


                //如果画布的宽高其中有一个为0则下一个元素
                if (canvasWidth <= 0 || canvasHeight <= 0) continue;

                //创建画布
                Bitmap checkTempbitmap = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.ARGB_8888);
                Canvas checkTempmCanvas = new Canvas(checkTempbitmap);
                //为防止画布透明 全部先填充
                checkTempmCanvas.drawColor(Color.TRANSPARENT);
                //先放大画笔以清晰，水平倍率和垂直倍率对坐标进行缩放

                if (totalRotation == 90 || totalRotation == 270) {
                    // After this scale all drawing below uses unscaled block units: intwidth,
                    // intheight, stroke width and image offsets.
                    checkTempmCanvas.scale(vertical_multiple, horizontal_multiple);
                } else {
                    checkTempmCanvas.scale(horizontal_multiple, vertical_multiple);
                }

                if (pbp.getViewType() != ixvodorPrinterBlockParamHelper.ViewTypeEnum.text) {
                    checkTempmCanvas.setDrawFilter(pfd);
                }


                //文字需要重新重绘到矢量画布
                if (pbp.getViewType() == ixvodorPrinterBlockParamHelper.ViewTypeEnum.text) {
                    try {
                        // Antialiasing and dither are switched off on the paint the block returns,
                        // and that paint is also used to measure and draw.
                        if (pbp.getBlockTextParamList() != null) {
                            //抗锯齿关闭
                            paint.setAntiAlias(false);
                            //防抖动关闭
                            paint.setDither(false);

                            //计算每一行的高度
                            Paint.FontMetrics fontMetrics = paint.getFontMetrics();
                            // Slot count is intheight divided by one line's height, rounded, then
                            // kept between 1 and the number of strings; each slot gets intheight /
                            // count. For example, 60 high with 28-high metrics gives round(2.14) =
                            // 2 slots of 30.
                            float calcPerLineHeight = fontMetrics.descent - fontMetrics.ascent + fontMetrics.leading;
                            //通过块的高度 除以 单行文字最大高度，计算出显示行数
                            int lineShowCount = Math.round((float) intheight / calcPerLineHeight);
                            //最少显示1行
                            if (lineShowCount < 1) {
                                lineShowCount = 1;
                            }
                            //显示最多行数以列表为准
                            if (lineShowCount > pbp.getBlockTextParamList().length) {
                                lineShowCount = pbp.getBlockTextParamList().length;
                            }
                            //根据总行数和块的高度，计算出每行所占的高度
                            int lineHeight = intheight / lineShowCount;
                            //当前行位置初始化
                            Rect currLineRect = new Rect(0, 0, intwidth, lineHeight);

                            //文字居中的中点位置，绘制文字时候的坐标
                            float baseline = (currLineRect.top + (currLineRect.bottom - currLineRect.top - fontMetrics.bottom + fontMetrics.top) / 2 - fontMetrics.top);
                            //行间距计算，计算出行间距需要面的白色高度
                            float hang = currLineRect.height() - baseline;
                            //当前行的绘制y坐标
                            float drawY = baseline;
                            //文本x点坐标，在绘制时候根据文本对齐方式的位置
                            float baseflag = 0;
                            // The baseline centers the glyph box (top to bottom metrics) in the
                            // first slot, and baseline + hang equals the slot height, so each line
                            // moves down exactly one slot. With a slot of 30, top -22 and bottom
                            // 6, the baseline is 1 + 22 = 23, hang is 7 and the next drawY is 53.
                            for (int y = 0; y < lineShowCount; y++) {
                                //当前行文本
                                String item = pbp.getBlockTextParamList()[y];
                                // A null string is skipped without advancing drawY, so the next
                                // string takes its slot, yet it still counts toward lineShowCount.
                                if (item == null) continue;
                                //文本位置，顺便判断一下对齐方式
                                switch (pbp.getPaintTextAlign()) {
                                    // This is the x anchor handed to drawText; the paint's own
                                    // alignment decides which part of the text sits on it, and
                                    // intwidth / 2 is integer division.
                                    case CENTER:
                                        baseflag = intwidth / 2;
                                        break;
                                    case RIGHT:
                                        baseflag = intwidth;
                                        break;
                                    case LEFT:
                                    default:
                                        baseflag = 0;
                                }
                                checkTempmCanvas.drawText(item, baseflag, drawY, paint);
                                //画布往下方向
                                drawY += baseline + hang;
                            }
                        }
                    } catch (Exception E) {
                        // A failure here leaves the block canvas blank or partly drawn, and it is
                        // still rotated and pasted below.
                        System.out.println("重写文本至图片异常，原因：" + E.toString());
                    }
                } else {
                }
                //重绘线、线框
                if (pbp.getViewType().toString().endsWith("line")) {
                    // Every view type whose name ends in "line" comes here, rectangle_line
                    // included.
                    try {
                        Paint linePaint = new Paint();
                        linePaint.setStrokeWidth(pbp.getLineWidth());
                        linePaint.setAntiAlias(true);
                        linePaint.setStyle(Paint.Style.STROKE);

                        //矢量图重写
                        float halfLineWidth = pbp.getLineWidth() / 2.0f;
                        // Paths are inset by half the stroke, so a stroke centered on the path
                        // stays inside the block's top edge.
                        Path path = new Path();
                        //块如果是矩形的话首先要写成全四边连接的矩形样式
                        if (pbp.getViewType() == ixvodorPrinterBlockParamHelper.ViewTypeEnum.rectangle_line) {
                            // For a width of 100, height of 40 and line width of 4, half is 2 and
                            // the corners fall at x 98 and y 2 and 38. The path starts at x 0 and
                            // returns to (2,2) without close().
                            int updatewidth = ixvodorPrinterManager.getInstance().MathFloat(width + 0 - halfLineWidth);
                            int updateheight = ixvodorPrinterManager.getInstance().MathFloat(height + halfLineWidth - (halfLineWidth * 2));
                            path.moveTo(0, halfLineWidth);
                            path.lineTo(updatewidth, halfLineWidth);
                            path.lineTo(updatewidth, updateheight);
                            path.lineTo(0 + halfLineWidth, updateheight);
                            path.lineTo(0 + halfLineWidth, halfLineWidth);
                        } else {
                            // A plain line is horizontal at y = half stroke across the block
                            // width.
                            path.moveTo(0, halfLineWidth);
                            path.lineTo(width + 0, halfLineWidth);
                        }
                        checkTempmCanvas.drawPath(path, linePaint);
                    } catch (Exception e) {
                        System.out.println("重绘线、线框至图片异常，原因：" + e.toString());
                    }
                }
                //重写图像至block层
                if (pbp.getViewType() == ixvodorPrinterBlockParamHelper.ViewTypeEnum.image) {
                    // The flag is set only after a successful draw; if drawing throws, the whole
                    // block is skipped.
                    boolean flag = false;
                    //设置画笔
                    Paint usePaint = new Paint();
                    usePaint.setStrokeWidth(1.0f);
                    usePaint.setAntiAlias(true);
                    usePaint.setStyle(Paint.Style.FILL);
                    if (pbp.getBitmap() == null) continue;
                    // The drawing uses a mutable ARGB copy, so the finally below recycles the copy
                    // rather than the block's own bitmap.
                    Bitmap perTempBitmap = pbp.getBitmap().copy(Bitmap.Config.ARGB_8888, true);
                    if (perTempBitmap == null) continue;
                    try {
                        //先轉比例再寫入
                        Matrix matrix = new Matrix();
                        // With a multiple of 2, a 300x100 bitmap in a 200x80 block is drawn at
                        // 150x50 with offset (25,15), which centers it.
                        float scale = 1.0f / pbp.getImageScaleMultiple();
                        matrix.postScale(scale, scale);

                        float showWith = ((intwidth - perTempBitmap.getWidth() / pbp.getImageScaleMultiple()) / 2.0f);
                        float showHeight = ((intheight - perTempBitmap.getHeight() / pbp.getImageScaleMultiple()) / 2.0f);

                        matrix.postTranslate(showWith, showHeight);

                        checkTempmCanvas.drawBitmap(perTempBitmap, matrix, usePaint);

                        matrix.postTranslate(-showWith, -showHeight);
                        flag = true;
                    } catch (Exception e) {
                        System.out.println("重写图像至图片异常，原因：" + e.toString());
                    } finally {
                        if (!perTempBitmap.isRecycled()) {
                            perTempBitmap.recycle();
                        }
                    }

                    if (!flag) continue;
                }


                Matrix matrix = new Matrix();
                // The rotated bitmap grows to the bounding box of the turned content; a 90 degree
                // turn swaps its width and height.
                matrix.setRotate(blockRotation, checkTempbitmap.getWidth() / 2, checkTempbitmap.getHeight() / 2);
                Bitmap checkTempbitmapRotation = Bitmap.createBitmap(checkTempbitmap, 0, 0, checkTempbitmap.getWidth(), checkTempbitmap.getHeight(), matrix, true);

                //经过校验确保画布在mainmap能显示

                Rect mapRealRect = new Rect(0, 0, printWidth, printHeight);
                int checkRight = intleft + checkTempbitmapRotation.getWidth();
                int checkBottom = inttop + checkTempbitmapRotation.getHeight();
                Rect cropRect = new Rect(intleft, inttop, checkRight, checkBottom);
                // Clipping happens in the unrotated page frame, before the page turn is applied to
                // the block.
                Rect newCropRect = getNewBlockRect(mapRealRect, cropRect);
                // The source offset is the crop minus the block origin. With intleft -10, a
                // 50-wide block and a 100-wide page, the crop spans 0..40, the source x is 10 and
                // the width is 40.
                if (newCropRect.isEmpty()) {
                    //不在模板区域内 下一个
                    if (checkTempbitmapRotation != null && !checkTempbitmapRotation.isRecycled()) {
                        checkTempbitmapRotation.recycle();
                    }
                    continue;
                }
                //截取模板区域内的部分
                Bitmap blockBitmap = Bitmap.createBitmap(checkTempbitmapRotation, newCropRect.left - intleft, newCropRect.top - inttop, newCropRect.width(), newCropRect.height(), null, true);

                if (checkTempbitmapRotation != null && !checkTempbitmapRotation.isRecycled()) {
                    checkTempbitmapRotation.recycle();
                }

                // The block gets the same quarter turns as the page so its content lines up with
                // the rotated page.
                float useRotation = directiontype * 90;
                Matrix pageMatrix = new Matrix();
                pageMatrix.setRotate(useRotation, blockBitmap.getWidth() / 2, blockBitmap.getHeight() / 2);
                blockBitmap = Bitmap.createBitmap(blockBitmap, 0, 0, blockBitmap.getWidth(), blockBitmap.getHeight(), pageMatrix, true);
                //将画布写入原图
                Point tempPoint = new Point(0, 0);
                //校正后按方向计算写入位置
                if (intleft < 0) {
                    // A negative origin goes to 0 only after cropping, because the cropped piece
                    // already starts at the page edge.
                    intleft = 0;
                }
                if (inttop < 0) {
                    inttop = 0;
                }
                // These map the block's top-left in the unrotated WxH page into the rotated page.
                // A quarter turn gives (H-y-h, x), a half turn (W-x-w, H-y-h) and three quarters
                // (y, W-x-w). On a 100x200 page, a 40x20 block at (10,30) in direction 1 lands at
                // (150,10).
                int lineLposition[] = new int[]{inttop, printWidth - intleft - newCropRect.width()};
                int rightVposition[] = new int[]{printHeight - inttop - newCropRect.height(), intleft};
                int rightLposition[] = new int[]{printWidth - intleft - newCropRect.width(), printHeight - inttop - newCropRect.height()};
                int vPposition[] = new int[]{intleft, inttop};//左上

                // Direction 0, or any value outside 1..3, pastes the block at its unrotated
                // position.
                switch (directiontype) {
                    case 1:
                        tempPoint.x = rightVposition[0];
                        tempPoint.y = rightVposition[1];
                        break;
                    case 2:
                        tempPoint.x = rightLposition[0];
                        tempPoint.y = rightLposition[1];
                        break;
                    case 3:
                        tempPoint.x = lineLposition[0];
                        tempPoint.y = lineLposition[1];
                        break;
                    default:
                        tempPoint.x = vPposition[0];
                        tempPoint.y = vPposition[1];
                        break;
                }

                // Keeps the paste point on the page when a block hangs past the far edge.
                if (tempPoint.x < 0) {
                    tempPoint.x = 0;
                }
                if (tempPoint.y < 0) {
                    tempPoint.y = 0;
                }

                mCanvas.drawBitmap(blockBitmap, tempPoint.x, tempPoint.y, null);
                if (!blockBitmap.isRecycled()) {
                    blockBitmap.recycle();
                }


            }
            //将主画布写入打印头宽度的新画布
            int currWidth = maxwidth;
            // The rotated page is at most maxwidth wide, so padding to the head width adds
            // transparent columns on the right, and these encode as 0 bits.
            int currHeight = resultMap.getHeight();

            Bitmap tempBitmap = Bitmap.createBitmap(currWidth, currHeight, Bitmap.Config.ARGB_8888);
            Canvas tempCanvas = new Canvas(tempBitmap);
            //为防止画布透明 全部先填充
            tempCanvas.drawColor(Color.TRANSPARENT);
            tempCanvas.setDrawFilter(pfd);
            tempCanvas.drawBitmap(resultMap, 0, 0, null);

            if (resultMap != null && !resultMap.isRecycled()) {
                resultMap.recycle();
            }

            // The list holds this one page, so the loop below runs once.
            bitmaparr.add(tempBitmap);
            //如果旋转了 则左右切换
            if (directiontype == 1 || directiontype == 3) {
                // After a quarter turn the page's height is the unrotated width; printHeight is
                // reused below to cap the band height.
                printHeight = printWidth;
            }

            //主画布写入数组
            for (int i = 0; i < bitmaparr.size(); i++) {
                Bitmap printMap = bitmaparr.get(i);
                ixvodorPrinterManager.getInstance().saveDebugImage(printMap);

                //宽高不超过打印范围
                int perWidth = printMap.getWidth() > maxwidth ? maxwidth : printMap.getWidth();
                // The cap keeps rows beyond the computed print height out of the bands.
                int perHeight = printMap.getHeight() > printHeight ? printHeight : printMap.getHeight();

                //每行的byte数： 宽 / 8，有余数则加1
                int byteCount = perWidth / 8;
                // Each row rounds up to whole bytes: 384 dots take 48 bytes and 20 dots take 3.
                if ((perWidth % 8) > 0) {
                    byteCount++;
                }
                //每段的行数，每段不超过2048个byte
                int rowCount = maxByteSize / byteCount;
                //分段数
                int count = perHeight / rowCount;
                // A band holds floor(2048 / byteCount) rows. At 48 bytes per row that is 42 rows,
                // so 100 rows split into bands of 42, 42 and 16.
                if (perHeight % rowCount > 0) {
                    count++;
                }
                //按段生成点阵
                for (int z = 0; z < count; z++) {
                    //剩余高度计算
                    int lefHeight = rowCount;
                    // Only the last band takes the remainder, which can be smaller than rowCount.
                    if (z == count - 1) {
                        lefHeight = perHeight - (z * rowCount);
                    }
                    // k is the band's first page row; it is also reported as the band's top.
                    int k = z * rowCount;
                    //截取
                    Bitmap zipmap = Bitmap.createBitmap(printMap, 0, k, perWidth, lefHeight);
                    //当前段的点阵数据
                    byte[] byte_whiteimage = new byte[byteCount * lefHeight];//全部初始为白色
                    //bitmap像素矩阵
                    int[] pixels = new int[perWidth * lefHeight];
                    // Pixels come out row-major with stride perWidth, so a pixel's index is x +
                    // perWidth * y.
                    zipmap.getPixels(pixels, 0, perWidth, 0, 0, perWidth, zipmap.getHeight());
                    for (int y = 0; y < lefHeight; y++) {
                        //遍历
                        StringBuilder tempString = new StringBuilder();
                        for (int j = 0; j < perWidth; j++) {
                            //计算当前下标 总宽 * 当前高度 + 当前宽
                            int index = j + perWidth * y;
                            if (index > pixels.length) {
                                break;
                            }
                            // Each color channel snaps to 0x00 or 0xFF at 128 while alpha is kept,
                            // since the shift right and back restores the top byte. Only a result
                            // of 0 or opaque white gives a 0 bit: 0xFF808080 gives 0, 0xFF7F7F7F
                            // gives 1, and transparent white 0x00FFFFFF gives 1.
                            int pixel = pixels[index];
                            //rgb整合
                            int argb = (pixel & 0XFF000000) >> 24 << 24 | (((pixel & 0XFF0000) >> 16) >= 128 ? 0xFF : 0x00) << 16 | (((pixel & 0XFF00) >> 8) >= 128 ? 0xFF : 0x00) << 8 | ((pixel & 0XFF) >= 128 ? 0xFF : 0x00);
                            //透明或白色记为0，其余记为1
                            if (argb == 0 || argb == 0xFFFFFFFF) {
                                // Bits are appended left to right, so the leftmost pixel of each
                                // group becomes bit 7 of its byte.
                                tempString.append("0");
                            } else {
                                tempString.append("1");
                            }
                            //如果遍历到最后 不足8位补齐8位
                            if (j == perWidth - 1 && tempString.length() < 8) {
                                // The tail of a row is padded with zeros: a 20-wide row leaves 4
                                // pixel bits at j = 19, plus 4 zeros.
                                int left = 8 - tempString.length();
                                for (int x = 0; x < left; x++) {
                                    tempString.append("0");
                                }
                            }
                            //判断满8则组合
                            if (tempString.length() == 8) {
                                //8位二进制转数值
                                int value = Integer.parseInt(tempString.toString(), 2);
                                //计算当前字节在行内的下标
                                index = (((j + 7) / 8 * 8) + 1) / 8 - 1;
                                //加上之前各行的byte数
                                index += byteCount * y;
                                //截取低8位
                                value &= 0XFF;
                                // The in-row index works out to j / 8 when the buffer is full: j =
                                // 15 gives (16+1)/8 - 1 = 1, and a padded tail at j = 19 gives
                                // (24+1)/8 - 1 = 2. Adding byteCount * y places the byte in the
                                // band.
                                byte_whiteimage[index] = (byte) value;
                                //一次两个byte高低位进行切换
                                if ((index + 1) % 2 == 0) {
                                    // After each odd-offset byte is written it swaps with the one
                                    // before, so the buffer reads 1,0,3,2 and so on. Pairs follow
                                    // the band offset, so with an odd byteCount they straddle rows
                                    // and a final lone byte stays put.
                                    byte flag = byte_whiteimage[index - 1];
                                    byte_whiteimage[index - 1] = byte_whiteimage[index];
                                    byte_whiteimage[index] = flag;
                                }
                                //重置buffer
                                tempString = new StringBuilder();
                            }
                        }
                    }
                    // Every band spans the full padded width starting at column 0; only its top
                    // and height differ.
                    ixvodorPrinterByteArrayHelper eachObj = new ixvodorPrinterByteArrayHelper();
                    eachObj.setWidth(perWidth);
                    eachObj.setHeight(lefHeight);
                    eachObj.setLeft(0);
                    eachObj.setTop(k);
                    // Only the compressed form is stored; the raw band length is byteCount times
                    // the band height.
                    eachObj.setByteArray(LZOUtil.lzo1xCompress(byte_whiteimage));
                    //将每一段数据添加到总数据列表
                    P31list.add(eachObj);

                    if (zipmap != null && !zipmap.isRecycled()) {
                        zipmap.recycle();
                    }

                }

                if (printMap != null && !printMap.isRecycled()) {
                    printMap.recycle();
                }
            }
            bitmaparr.clear();

            // The caller's background is consumed here and cleared on labelParam, so a later call
            // with the same object draws on a white page.
            if (labelParam.getBackground() != null && !labelParam.getBackground().isRecycled()) {
                labelParam.getBackground().recycle();
                labelParam.setBackground(null);
            }

            if (tempBitmap != null && !tempBitmap.isRecycled()) {
                tempBitmap.recycle();
            }

            return P31list;
        } catch (Exception E) {
            // Any Exception discards bands already built and yields null; Errors such as
            // OutOfMemoryError are not Exceptions and pass through.
            System.out.println("生成块点阵内容异常，原因：" + E.toString());
        }
        return null;
    }

    /**
     * Static, so one value is shared process-wide; each conversion overwrites it with that call's
     * vertical multiple.
     */
    public static float verticalScale = 1.4187192f;

    /**
     * Returns the overlap of a block with the page, or an empty rect when either is empty or they
     * do not overlap.
     */
    private Rect getNewBlockRect(Rect mapRect, Rect blockRect) {
        /*
        获取块在模板中的区域
         */
        Rect newRect = new Rect(0, 0, 0, 0);
        try {
            if (mapRect.isEmpty() || blockRect.isEmpty()) {
                return newRect;
            }
            // Rect.setIntersect leaves the rect unchanged when there is no overlap, so it stays at
            // (0,0,0,0) and reads as empty.
            newRect.setIntersect(mapRect, blockRect);
        } catch (Exception E) {
            System.out.println("获取块在模板中的区域异常，原因：" + E.getMessage());
        }
        return newRect;
    }

}
