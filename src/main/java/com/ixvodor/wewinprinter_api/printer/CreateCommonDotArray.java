/*
 * Renders a label onto one page bitmap and packs that page into 1-bit rows split into byte chunks
 * for a print head. The background and each text, line, rectangle or image block are drawn into an
 * image turned by angle × 90 degrees, with the print-head side capped at the head's dot count.
 * Each block is drawn on its own scaled bitmap, turned by its own rotation, clipped to the label,
 * turned by the page angle, and placed at a mapped point. The page is then thresholded to dots,
 * packed eight per byte with the leftmost pixel in the high bit, and cut into chunks of at most
 * 61440 bytes. The instance is a lazy singleton, and the static verticalScale is overwritten on
 * every call.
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

/**
 * @Description: 生成通用点阵
 * @ClassName: CreateCommonDotArray
 */
public class CreateCommonDotArray {
    /**
     * Volatile, so double-checked locking in getInstance never sees a half-built instance.
     */
    private static volatile CreateCommonDotArray mySingleton;

    /**
     * The first null check avoids locking once the instance exists. The second, made under the
     * class lock, stops two threads that both saw null from creating two instances.
     */
    public static CreateCommonDotArray getInstance() {
        if (mySingleton == null) {
            synchronized (CreateCommonDotArray.class) {
                if (mySingleton == null) {
                    mySingleton = new CreateCommonDotArray();
                }
            }
        }
        return mySingleton;
    }

    /**
     * Static and public, so every caller shares it. Each call to getDotArrayFromPixelsForCommon
     * overwrites it with that call's vertical scale.
     */
    public static float verticalScale = 1.0f;

    /**
     * 生成通用点阵
     *
     * @param helper           参数
     * @param bitmapW          图片宽度
     * @param bitmapH          图片高度
     * @param angle            旋转方向（角度 = angle * 90）
     * @param bitmapHScale     图片实际宽度乘的缩放比例
     * @param bitmapHVScale    图片实际高度乘的缩放比例
     * @param printHeadByteLen 打印头一行字节长度
     * @param sideHeadOffset   是否侧打偏移
     */
    public ArrayList<ixvodorPrinterByteArrayHelper> getDotArrayFromPixelsForCommon(ixvodorPrinterLabelParamHelper helper, int bitmapW, int bitmapH, int angle, float bitmapHScale, float bitmapHVScale, int printHeadByteLen, boolean sideHeadOffset) {
        // Any exception from here down ends in the catch at the bottom, which returns null instead
        // of a partial list.
        try {
            verticalScale = bitmapHVScale;
            ArrayList<ixvodorPrinterByteArrayHelper> result = new ArrayList<>();
            ArrayList<Bitmap> bitmaps = new ArrayList<>();
            // For example, a 48-byte print head line gives 384 dots, the widest page row allowed.
            int printHeadDot = printHeadByteLen * 8;
            int rotationBitmapW;
            int rotationBitmapH;
            //计算画布尺寸，打印头方向不超过打印头点数
            if (angle == 1 || angle == 3) {
                rotationBitmapW = ixvodorPrinterManager.getInstance().MathFloat(bitmapW * bitmapHVScale);
                rotationBitmapH = ixvodorPrinterManager.getInstance().MathFloat(bitmapH * bitmapHScale);
                rotationBitmapH = rotationBitmapH > printHeadDot ? printHeadDot : rotationBitmapH;
            } else {
                rotationBitmapW = ixvodorPrinterManager.getInstance().MathFloat(bitmapW * bitmapHScale);
                rotationBitmapH = ixvodorPrinterManager.getInstance().MathFloat(bitmapH * bitmapHVScale);
                rotationBitmapW = rotationBitmapW > printHeadDot ? printHeadDot : rotationBitmapW;
            }

            //生成的bitmap
            Bitmap bitmapMap;

            //根据父组件的属性，创建位图
            if (helper.getBackground() != null) {
                // Stretches the background to the canvas size, so it fills the label whatever its
                // source size.
                bitmapMap = Bitmap.createScaledBitmap(helper.getBackground(), rotationBitmapW, rotationBitmapH, true);
            } else {
                bitmapMap = Bitmap.createBitmap(rotationBitmapW, rotationBitmapH, Bitmap.Config.ARGB_8888);
            }
            //设置抗锯齿
            PaintFlagsDrawFilter pfd = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);//设置画布抗锯齿
            //Canvas物理画板，Paint画笔，他们的关系:我用画笔在画板上面画图，显示在img上
            Matrix pageMatrix = new Matrix();
            // Turns the base image by the page angle around its centre. createBitmap sizes the
            // result to the turned bounds, so angle 1 on a 400×240 canvas gives a 240×400 image.
            pageMatrix.setRotate(90 * angle, bitmapMap.getWidth() / 2, bitmapMap.getHeight() / 2);
            Bitmap img = Bitmap.createBitmap(bitmapMap, 0, 0, bitmapMap.getWidth(), bitmapMap.getHeight(), pageMatrix, true);//按方向旋转底图
            // Canvas can only draw on a mutable bitmap, so an immutable createBitmap result is
            // copied first.
            if (!img.isMutable()) {
                img = img.copy(Bitmap.Config.ARGB_8888, true);
            }

            Canvas canvas = new Canvas(img);

            if (helper.getBackground() == null) {
                canvas.drawColor(Color.WHITE);
            } else {
                // With the default source-over mode a transparent fill changes nothing, so
                // background pixels stay as they are.
                canvas.drawColor(Color.TRANSPARENT);
            }

            canvas.setDrawFilter(pfd);
            // Each block is drawn in label coordinates on a private bitmap and then moved into the
            // page frame. Blocks come later in the list are drawn over earlier ones.
            for (int i = 0; i < helper.getBlockParamList().size(); ++i) {
                ixvodorPrinterBlockParamHelper bHelper = helper.getBlockParamList().get(i);
                Paint paint = bHelper.getPaint();

                // Java's % keeps the sign, so a negative rotation stays negative here. Only exact
                // 90 and 270 are treated as quarter turns below.
                float rotation = bHelper.getRotation() % 360.0F;
                float totalRotation = (float) angle * 90 + rotation;
                totalRotation %= 360.0F;
                float width = bHelper.getWidth();
                float height = bHelper.getHeight();
                if (bHelper.getViewType() == ixvodorPrinterBlockParamHelper.ViewTypeEnum.text) {
                    String[] textParamList = bHelper.getBlockTextParamList();
                    if (textParamList == null) continue;

                    int textParamCount = textParamList.length;

                    // A text block is widened to its widest line as measured by its paint, so long
                    // lines are not cut at the block edge.
                    for (int k = 0; k < textParamCount; ++k) {
                        String textParam = textParamList[k];
                        float newWidth = paint.measureText(textParam);
                        if (newWidth > width) {
                            width = newWidth;
                        }
                    }

                }
                int originW = ixvodorPrinterManager.getInstance().MathFloat(width);
                int originH = ixvodorPrinterManager.getInstance().MathFloat(height);


                int offsetX = ixvodorPrinterManager.getInstance().MathFloat(bHelper.getLeft());
                int offsetY = ixvodorPrinterManager.getInstance().MathFloat(bHelper.getTop());
                // X uses the same scale as the canvas width above: horizontal normally, vertical
                // for side printing.
                if (angle != 1 && angle != 3) {
                    //非侧打
                    offsetX = ixvodorPrinterManager.getInstance().MathFloat(offsetX * bitmapHScale);
                    offsetY = ixvodorPrinterManager.getInstance().MathFloat(offsetY * bitmapHVScale);
                } else {
                    //侧打
                    offsetX = ixvodorPrinterManager.getInstance().MathFloat(offsetX * bitmapHVScale);
                    offsetY = ixvodorPrinterManager.getInstance().MathFloat(offsetY * bitmapHScale);
                }
                totalRotation = totalRotation % 360.0F;
                int blockW;
                int blockH;
                // At a quarter turn the block is laid sideways on the page, so the scales swap.
                // For example, originW 100, originH 30, horizontal scale 2, vertical scale 1 and a
                // total of 90 give a 100×60 bitmap.
                if (totalRotation != 90.0F && totalRotation != 270.0F) {
                    blockW = ixvodorPrinterManager.getInstance().MathFloat(originW * bitmapHScale);
                    blockH = ixvodorPrinterManager.getInstance().MathFloat(originH * bitmapHVScale);
                } else {
                    blockW = ixvodorPrinterManager.getInstance().MathFloat(originW * bitmapHVScale);
                    blockH = ixvodorPrinterManager.getInstance().MathFloat(originH * bitmapHScale);
                }
                // A block that scales to zero pixels on either side is skipped, since createBitmap
                // cannot make it.
                if (blockW <= 0 || blockH <= 0) {
                    continue;
                }

                Bitmap blockBitmap = Bitmap.createBitmap(blockW, blockH, Bitmap.Config.ARGB_8888);
                Canvas blockCanvas = new Canvas(blockBitmap);
                blockCanvas.drawColor(Color.TRANSPARENT);

                // Scaling the block canvas lets the drawing code below work in unscaled label
                // units while filling the scaled bitmap.
                if (totalRotation == 90.0F || totalRotation == 270.0F) {
                    blockCanvas.scale(bitmapHVScale, bitmapHScale);
                } else {
                    blockCanvas.scale(bitmapHScale, bitmapHVScale);
                }

                if (bHelper.getViewType() != ixvodorPrinterBlockParamHelper.ViewTypeEnum.text) {
                    blockCanvas.setDrawFilter(pfd);
                }

                if (bHelper.getViewType() == ixvodorPrinterBlockParamHelper.ViewTypeEnum.text) {
                    try {
                        // This continue belongs to the block loop, so a text block without lines
                        // is dropped entirely.
                        if (bHelper.getBlockTextParamList() == null) {
                            continue;
                        }

                        paint.setAntiAlias(false);
                        paint.setDither(false);
                        Paint.FontMetrics fontMetrics = paint.getFontMetrics();

                        //获取单行数
                        int lineNum = Math.round(originH / (fontMetrics.descent - fontMetrics.ascent + fontMetrics.leading));

                        if (lineNum < 1) {
                            lineNum = 1;
                        }

                        //单行数最多不超过实际存在文本行数
                        lineNum = lineNum > bHelper.getBlockTextParamList().length ? bHelper.getBlockTextParamList().length : lineNum;
                        // 把每行平分
                        Rect r = new Rect(0, 0, originW, originH / lineNum);
                        // 获得每行的每个基线
                        float textY = r.top + (r.bottom - r.top - fontMetrics.bottom + fontMetrics.top) / 2.0F - fontMetrics.top;
                        // 获得离得远的那个基线
                        float bottom = r.height() - textY;
                        // 两条基线之间的间距是，上一条基线 + 本条（较远的）
                        float intervalY = textY + bottom;
                        float y = textY;
                        //按对齐方式确定的横坐标
                        float textLeft = 0;
                        for (int j = 0; j < lineNum; j++) {
                            String text = bHelper.getBlockTextParamList()[j];
                            // A null line is skipped without moving y, so the next string takes
                            // its slot.
                            if (text == null) {
                                continue;
                            }

                            switch (bHelper.getPaintTextAlign()) {
                                case CENTER:
                                    textLeft = originW / 2;
                                    break;
                                case RIGHT:
                                    textLeft = originW;
                                    break;
                            }

                            blockCanvas.drawText(text, textLeft, y, paint);
                            y += intervalY;
                        }
                    } catch (Exception e) {
                        System.out.println("重写文本至图片异常，原因："+e.toString());
                    }

                }

                // Every view type whose name ends in "line" is stroked here. rectangle_line gets a
                // closed outline, and any other such type gets one horizontal stroke along the
                // top.
                if (bHelper.getViewType().toString().endsWith("line")) {
                    try {
                        Paint linePaint = new Paint();
                        linePaint.setStrokeWidth(bHelper.getLineWidth());
                        linePaint.setAntiAlias(true);
                        linePaint.setStyle(Paint.Style.STROKE);
                        // A stroke is centred on its path, so the path is inset by half the line
                        // width to keep the stroke inside the bitmap.
                        float halfLineWidth = bHelper.getLineWidth() / 2.0F;
                        Path path = new Path();
                        if (bHelper.getViewType() == ixvodorPrinterBlockParamHelper.ViewTypeEnum.rectangle_line) {
                            // For example, width 100, height 30 and line width 4 give corners at
                            // (2,2) and (98,28).
                            int rectangleLineW = ixvodorPrinterManager.getInstance().MathFloat(0.0F + width - halfLineWidth);
                            // This works out to height - halfLineWidth.
                            int rectangleLineH = ixvodorPrinterManager.getInstance().MathFloat((float) 0 + height + halfLineWidth - halfLineWidth * 2.0F);
                            path.moveTo(0.0F + 0.0F, 0.0F + halfLineWidth);
                            path.lineTo(rectangleLineW, halfLineWidth);
                            path.lineTo(rectangleLineW, rectangleLineH);
                            path.lineTo(0.0F + halfLineWidth, rectangleLineH);
                            path.lineTo(0.0F + halfLineWidth, 0.0F + halfLineWidth);
                        } else {
                            // Offsetting by half the width puts the line's top edge at y = 0.
                            path.moveTo(0.0F, 0.0F + halfLineWidth);
                            path.lineTo(0.0F + width, 0.0F + halfLineWidth);
                        }

                        blockCanvas.drawPath(path, linePaint);
                    } catch (Exception e) {
                        System.out.println("重绘线、线框至图片异常，原因："+e.toString());
                    }
                }

                if (bHelper.getViewType() == ixvodorPrinterBlockParamHelper.ViewTypeEnum.image) {
                    Paint imagePaint = new Paint();
                    imagePaint.setStrokeWidth(1.0F);
                    imagePaint.setAntiAlias(true);
                    imagePaint.setStyle(Paint.Style.FILL);

                    if (bHelper.getBitmap() == null) {
                        continue;
                    }

                    // Draws from a mutable ARGB copy, recycled in the finally, so the block's own
                    // bitmap is never recycled here.
                    Bitmap originBitmap = bHelper.getBitmap().copy(Bitmap.Config.ARGB_8888, true);
                    if (originBitmap == null) {
                        continue;
                    }

                    boolean isDrawSuccess = true;
                    try {
                        Matrix matrix = new Matrix();
                        // Shrinks the image by imageScaleMultiple, then centres it in the unscaled
                        // block. For example, width 300, multiple 2 and originW 200 give 150 drawn
                        // pixels starting at x0 = 25.
                        matrix.postScale(1.0F / bHelper.getImageScaleMultiple(), 1.0F / bHelper.getImageScaleMultiple());

                        float x0 = (originW - ((float) originBitmap.getWidth() / bHelper.getImageScaleMultiple())) / 2.0F;
                        float y0 = (originH - ((float) originBitmap.getHeight() / bHelper.getImageScaleMultiple())) / 2.0F;
                        matrix.postTranslate(x0,y0);

                        blockCanvas.drawBitmap(originBitmap, matrix, imagePaint);
                        matrix.postTranslate(-x0,-y0);
                    } catch (Exception e) {
                        isDrawSuccess = false;
                        System.out.println("重写图像至图片异常，原因："+e.toString());
                    } finally {
                        if (originBitmap != null && !originBitmap.isRecycled()) {
                            originBitmap.recycle();
                        }
                    }
                    // An image that failed to draw drops the whole block instead of placing an
                    // empty one.
                    if (!isDrawSuccess) {
                        continue;
                    }
                }

                Matrix matrix2 = new Matrix();// 创建操作图片用的matrix对象
                // Only the block's own rotation is applied here; the page angle follows after
                // clipping. Angles other than right angles enlarge the bitmap to the turned
                // bounds.
                matrix2.setRotate(rotation, blockBitmap.getWidth() / 2, blockBitmap.getHeight() / 2);// 执行图片的旋转动作
                Bitmap bitmap2 = Bitmap.createBitmap(blockBitmap, 0, 0, blockBitmap.getWidth(), blockBitmap.getHeight(), matrix2, true);//目标图像的大小、缩放、旋转效果等
                // Intersects the turned block, placed at its offset, with the unturned canvas
                // rectangle.
                Rect blockInMapRect = getNewBlockRect(new Rect(0, 0, rotationBitmapW, rotationBitmapH), new Rect(offsetX, offsetY, offsetX + bitmap2.getWidth(), offsetY + bitmap2.getHeight()));
                if (blockInMapRect.isEmpty()) {
                    if (bitmap2 != null && !bitmap2.isRecycled()) {
                        bitmap2.recycle();
                    }
                    continue;
                }
                // Crop coordinates are relative to the block. For example, offsetX −10 gives left
                // 0, so the crop starts at column 10 of the block.
                Bitmap newBlockBitmap = Bitmap.createBitmap(bitmap2, blockInMapRect.left-offsetX, blockInMapRect.top-offsetY, blockInMapRect.width(), blockInMapRect.height(), null, true);
                if (bitmap2 != null && !bitmap2.isRecycled()) {
                    bitmap2.recycle();
                }
                Matrix matrix = new Matrix();// 创建操作图片用的matrix对象
                // Turns the visible piece by the same page angle as the base image, so it lines up
                // with the turned page.
                matrix.setRotate(90 * angle, newBlockBitmap.getWidth()/2, newBlockBitmap.getHeight()/2);
                Bitmap rotationBlockBitmap = Bitmap.createBitmap(newBlockBitmap, 0, 0, newBlockBitmap.getWidth(), newBlockBitmap.getHeight(), matrix, true);
                // The cropped piece already starts at the canvas edge, so negative offsets become
                // 0.
                int offsetXInMap = offsetX < 0 ? 0 : offsetX;
                int offsetYInMap = offsetY < 0 ? 0 : offsetY;

                int[] point0 = new int[]{offsetXInMap, offsetYInMap};//x、y
                // A quarter turn sends label point (x, y) to (H − y, x). The piece's top-left is
                // then (H − y − h, x). For example, H 240, y 30, h 50 and x 20 give (160, 20).
                int[] point90 = new int[]{rotationBitmapH - offsetYInMap - blockInMapRect.height(), offsetXInMap};
                int[] point180 = new int[]{rotationBitmapW - offsetXInMap - blockInMapRect.width(), rotationBitmapH - offsetYInMap - blockInMapRect.height()};
                int[] point270 = new int[]{offsetYInMap, rotationBitmapW - offsetXInMap - blockInMapRect.width()};
                Point newPoint = new Point(0, 0);
                switch (angle) {
                    // The default case covers angle 0 and any value other than 1, 2 or 3.
                    default:
                        newPoint.x = point0[0];
                        newPoint.y = point0[1];
                        break;
                    case 1:
                        newPoint.x = point90[0];
                        newPoint.y = point90[1];
                        break;
                    case 2:
                        newPoint.x = point180[0];
                        newPoint.y = point180[1];
                        break;
                    case 3:
                        newPoint.x = point270[0];
                        newPoint.y = point270[1];
                        break;
                }
                // With side offset on, pieces move left by 16 dots at horizontal scale, for
                // example 24 at scale 1.5, but never past the left edge.
                newPoint.x -= sideHeadOffset ? ixvodorPrinterManager.getInstance().MathFloat(16.0F * bitmapHScale) : 0;
                newPoint.x = newPoint.x < 0 ? 0 : newPoint.x;
                newPoint.y = newPoint.y < 0 ? 0 : newPoint.y;
                canvas.drawBitmap(rotationBlockBitmap, newPoint.x, newPoint.y, null);

                if (rotationBlockBitmap != null && !rotationBlockBitmap.isRecycled())
                    rotationBlockBitmap.recycle();
            }
            bitmaps.add(img);
            // The turned page swaps canvas width and height for angles 1 and 3.
            if (angle == 1 || angle == 3) {
                bitmapH = rotationBitmapW;
                bitmapW = rotationBitmapH;
            } else {
                bitmapH = rotationBitmapH;
                bitmapW = rotationBitmapW;
            }

            for(int j = 0; j < bitmaps.size(); ++j) {
                Bitmap pageBitmap = bitmaps.get(j);
                ixvodorPrinterManager.getInstance().saveDebugImage(pageBitmap);
                // Uses the smaller of the expected size and the actual bitmap size, so the row
                // crop never reads past the image.
                bitmapW = pageBitmap.getWidth() > bitmapW ? bitmapW : pageBitmap.getWidth();
                bitmapH = pageBitmap.getHeight() > bitmapH ? bitmapH : pageBitmap.getHeight();

                // Rounds up to whole bytes per row. For example, 384 dots give 48 bytes and 385
                // dots give 49.
                int lineByte = bitmapW / 8;
                if (bitmapW % 8 > 0) {
                    lineByte++;
                }
                //每块最多61440字节
                int lineByteSum = 61440 / lineByte;
                int count = bitmapH / lineByteSum;
                if (bitmapH % lineByteSum > 0) {
                    count++;
                }

                //分块放入数组
                for(int k = 0; k < count; ++k) {
                    int currentHeight = k == count - 1 ? bitmapH - k * lineByteSum : lineByteSum;

                    Bitmap newBitmap = Bitmap.createBitmap(pageBitmap, 0, k * lineByteSum, bitmapW, currentHeight);

                    byte[] byteArray = new byte[lineByte * currentHeight];

                    int[] pixels = new int[currentHeight * bitmapW];

                    // Stride equals bitmapW, so pixel (l, o) sits at o × bitmapW + l.
                    newBitmap.getPixels(pixels, 0, bitmapW, 0, 0, bitmapW, newBitmap.getHeight());

                    for(int o = 0; o < currentHeight; ++o) {
                        StringBuilder arrayString = new StringBuilder();

                        for(int l = 0; l < bitmapW; ++l) {
                            if (o * bitmapW + l > pixels.length) {
                                break;
                            }

                            int temp = pixels[o * bitmapW + l];
                            // The signed shift makes a negative for high alpha values, but a << 24
                            // restores the same top byte. Only the colour channels change, each
                            // pushed to 0 or 255 at 128.
                            int a = (temp & -16777216) >> 24;
                            int r = (temp & 16711680) >> 16;
                            int g = (temp & '\uff00') >> 8;
                            int b = temp & 255;
                            r = r >= 128 ? 255 : 0;
                            g = g >= 128 ? 255 : 0;
                            b = b >= 128 ? 255 : 0;
                            temp = a << 24 | r << 16 | g << 8 | b;
                            //透明或白色记为0，其余记为1
                            if (temp == Color.TRANSPARENT || temp == Color.WHITE) {
                                arrayString.append("0");
                            } else {
                                arrayString.append("1");
                            }

                            // Pads the last byte of a row with zero bits. For example, a 12-dot
                            // row ends with 4 pixels and 4 pad bits.
                            if (l == bitmapW - 1 && arrayString.length() < 8) {
                                int offset = 8 - arrayString.length();

                                for(int aa = 0; aa < offset; ++aa) {
                                    arrayString.append("0");
                                }
                            }

                            if (arrayString.length() == 8) {
                                // Maps the last pixel of a byte to its byte index. For example, l
                                // = 7 gives index 8 and pos 0, while l = 15, or l = 11 in a padded
                                // 12-dot row, gives pos 1.
                                int index = (l + 7) / 8 * 8;
                                int pos = (index + 1) / 8 - 1;
                                // Parses the string as binary, so the first pixel in the string
                                // becomes the byte's high bit.
                                Integer value = Integer.parseInt(arrayString.toString(), 2);
                                byteArray[pos + lineByte * o] = (byte)(value & 255);
                                arrayString = new StringBuilder();
                            }
                        }
                    }

                    ixvodorPrinterByteArrayHelper byteArrayHelper = new ixvodorPrinterByteArrayHelper();
                    byteArrayHelper.setWidth(bitmapW);
                    byteArrayHelper.setHeight(currentHeight);
                    byteArrayHelper.setLeft(0);
                    // Each chunk spans the full width, and its top is its first row in the page,
                    // for example 0, 1280, 2560.
                    byteArrayHelper.setTop(k * lineByteSum);
                    byteArrayHelper.setByteArray(byteArray);
                    result.add(byteArrayHelper);
                    if (newBitmap != null && !newBitmap.isRecycled()) {
                        newBitmap.recycle();
                    }
                }

                // This recycles img itself, since it is the only page. The isRecycled check at the
                // end then stops a second recycle.
                if (pageBitmap != null && !pageBitmap.isRecycled()) {
                    pageBitmap.recycle();
                }
            }
            bitmaps.clear();
            // The caller's background bitmap is consumed and cleared from the helper, so it must
            // be set again before the helper is reused.
            if (helper.getBackground() != null && !helper.getBackground().isRecycled()) {
                helper.getBackground().recycle();
                helper.setBackground(null);
            }

            if (img != null && !img.isRecycled()) {
                img.recycle();
            }
            return result;
        } catch (Exception e) {
            System.out.println("生成块点阵内容异常，原因："+e.toString());
            return null;
        }
    }

    /**
     * 在模板中获取块显示区
     */
    private Rect getNewBlockRect(Rect backRect, Rect blockRect) {
        Rect newBlockRect = new Rect(0, 0, 0, 0);
        try {
            // An empty rectangle on either side gives an empty result. Rect.setIntersect leaves
            // the (0,0,0,0) start unchanged when the rectangles do not overlap, so callers test
            // the result with isEmpty. For example, a canvas of 0,0,240,400 and a block of
            // −10,20,90,70 give 0,20,90,70.
            if (backRect.isEmpty() || blockRect.isEmpty()) {
                return newBlockRect;
            }

            newBlockRect.setIntersect(backRect, blockRect);
        } catch (Exception ex) {
            System.out.println("获取块在模板中的区域异常，原因："+ex.getMessage());
        }

        return newBlockRect;
    }

}
