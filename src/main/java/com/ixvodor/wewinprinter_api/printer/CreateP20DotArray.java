/*
 * Renders a label's text, line, frame and image blocks into one bitmap the size of the label,
 * turned by a multiple of 90 degrees, and converts it into LZO-compressed 1-bit dot chunks for the
 * P20 printer. The public method builds the turned canvas first. Each block is then drawn into its
 * own scaled bitmap, rotated by its own angle, clipped against the label box through
 * getNewBlockRect, turned by the label rotation and pasted at the matching spot. The finished
 * canvas is centred in a bitmap one print line wide, thresholded to bits, split into chunks of at
 * most 4096 raw bytes and compressed. Each call writes its vertical scale into the static
 * verticalScale.
 */
package com.ixvodor.wewinprinter_api.printer;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.Rect;

import com.ixvodor.wewinprinter_api.ixvodorPrinterBlockParamHelper;
import com.ixvodor.wewinprinter_api.ixvodorPrinterByteArrayHelper;
import com.ixvodor.wewinprinter_api.ixvodorPrinterLabelParamHelper;

import java.util.ArrayList;

import org.minilzo.common.LZOUtil;

/**
 * P20专用点阵图片生成单例类
 */
public class CreateP20DotArray {
    /**
     * volatile so that the double-checked locking in getInstance cannot hand another thread a
     * reference to a partly built instance.
     */
    private static volatile CreateP20DotArray instance = null;
    /**
     * Static and overwritten with pHeight at the start of every conversion, so it holds the
     * vertical scale of the most recent call for all users of the class.
     */
    public static float verticalScale = 0.87684727f;

    /**
     * Lazily creates the shared instance; the second null check inside the lock stops two threads
     * that both saw null from each building one.
     */
    public static CreateP20DotArray getInstance() {
        if (instance == null) {
            synchronized (CreateP20DotArray.class) {
                if (instance == null) {
                    instance = new CreateP20DotArray();
                }
            }
        }
        return instance;
    }

    /**
     * 创建点阵图片
     * 参数：
     * labelParam:标签数据参数封装对象
     * labelWidth:标签宽
     * labelHeight:标签高
     * rotate:旋转角度（0表示不旋转，1表示顺时针旋转90度，以此类推4种角度）
     * pWidth:横向缩放比例
     * pHeight:纵向缩放比例
     * channelWidth:通道宽（单位：字节，每字节8个像素点）
     * **/
    public ArrayList<ixvodorPrinterByteArrayHelper> getDotArrayFromPixelsForP20(ixvodorPrinterLabelParamHelper labelParam,int labelWidth,int labelHeight,int rotate,float pWidth,float pHeight,int channelWidth){
        try {
            // Writes the static field through the instance, so calls running at the same time
            // overwrite each other's value.
            this.verticalScale = pHeight;
            ArrayList<ixvodorPrinterByteArrayHelper> bytearrayFromPixelsList = new ArrayList<>();
            ArrayList<Bitmap> bitmapList = new ArrayList<>();
            // Each channel byte carries 8 dots, so a channel width of 48 bytes gives a line of 384
            // pixels.
            int lineWidth = channelWidth * 8;
            // After a 90 or 270 degree turn the label's width lies vertically, so it takes pHeight
            // and its height takes pWidth; box sizes stay in the unturned frame.
            int boxWidth = (rotate == 1 || rotate == 3) ? ixvodorPrinterManager.getInstance().MathFloat((float) labelWidth * pHeight) : ixvodorPrinterManager.getInstance().MathFloat((float) labelWidth * pWidth);
            int boxHeight = (rotate == 1 || rotate == 3) ? ixvodorPrinterManager.getInstance().MathFloat((float) labelHeight * pWidth) : ixvodorPrinterManager.getInstance().MathFloat((float) labelHeight * pHeight);
            int currentLineWidth = 0;
            // 超出通道宽的一边裁切为通道宽
            if (rotate == 1 || rotate == 3) {
                // After a quarter turn the box height becomes the printed width, so that side is
                // the one capped; a box height of 500 on a 384-pixel line is cut to 384.
                if (boxHeight > lineWidth) {
                    boxHeight = lineWidth;
                }
            } else {
                if (boxWidth > lineWidth) {
                    boxWidth = lineWidth;
                }
            }
            // Turns on anti-aliasing and bitmap filtering for every draw on the canvases it is set
            // on; text block canvases skip it so glyph edges stay hard.
            PaintFlagsDrawFilter pfd = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
            Bitmap boxBitmap;
            // A background is stretched to the box size; otherwise an empty ARGB bitmap of that
            // size is made.
            if (labelParam.getBackground() != null) {
                boxBitmap = Bitmap.createScaledBitmap(labelParam.getBackground(), boxWidth, boxHeight, true);
            } else {
                boxBitmap = Bitmap.createBitmap(boxWidth, boxHeight, Bitmap.Config.ARGB_8888);
            }
            // 旋转bitmap
            Matrix matrix = new Matrix();
            // Rotating about the centre and letting createBitmap fit the result swaps width and
            // height for odd rotate values, so a 300x200 box becomes a 200x300 canvas.
            matrix.setRotate(90 * rotate, boxBitmap.getWidth() / 2, boxBitmap.getHeight() / 2);
            Bitmap inputBitmap = Bitmap.createBitmap(boxBitmap, 0, 0, boxBitmap.getWidth(), boxBitmap.getHeight(), matrix, true);
            // Canvas needs a mutable bitmap, so an immutable result of createBitmap is copied
            // first.
            if (!inputBitmap.isMutable()) inputBitmap = inputBitmap.copy(Bitmap.Config.ARGB_8888, true);
            Canvas inputBitmapCanvas = new Canvas(inputBitmap);
            // Without a background the canvas is filled white; drawing TRANSPARENT in the default
            // source-over mode leaves an existing background as it is.
            if (labelParam.getBackground() == null) {
                inputBitmapCanvas.drawColor(Color.WHITE);
            } else {
                inputBitmapCanvas.drawColor(Color.TRANSPARENT);
            }
            inputBitmapCanvas.setDrawFilter(pfd);

            for (int index = 0; index < labelParam.getBlockParamList().size(); index++) {
                ixvodorPrinterBlockParamHelper blockData = labelParam.getBlockParamList().get(index);
                Paint paint = blockData.getPaint();
                float angle = blockData.getRotation() % 360;   //角度
                float viewWidth = blockData.getWidth();
                float viewHeight = blockData.getHeight();
                float viewX = blockData.getLeft();
                float viewY = blockData.getTop();
                // Text blocks are widened to their widest measured line so no line is cut off by
                // the block bitmap.
                if (blockData.getViewType() == ixvodorPrinterBlockParamHelper.ViewTypeEnum.text) {
                    if (blockData.getBlockTextParamList() == null) continue;
                    for (String blockDataLabel : blockData.getBlockTextParamList()) {
                        float textLabelWidth = paint.measureText(blockDataLabel);
                        if (textLabelWidth > viewWidth) {
                            viewWidth = textLabelWidth;
                        }
                    }
                }
                int viewWidthMathFloat = ixvodorPrinterManager.getInstance().MathFloat(viewWidth);
                int viewHeightMathFloat = ixvodorPrinterManager.getInstance().MathFloat(viewHeight);
                int xInt = ixvodorPrinterManager.getInstance().MathFloat(viewX), yInt = ixvodorPrinterManager.getInstance().MathFloat(viewY);
                // Positions go through MathFloat before scaling, and for odd label rotations the
                // axes take the swapped scales, matching the box size.
                int viewXMathFloatScaled = (rotate == 1 || rotate == 3) ? ixvodorPrinterManager.getInstance().MathFloat(xInt * pHeight) : ixvodorPrinterManager.getInstance().MathFloat(xInt * pWidth);
                int viewYMathFloatScaled = (rotate == 1 || rotate == 3) ? ixvodorPrinterManager.getInstance().MathFloat(yInt * pWidth) : ixvodorPrinterManager.getInstance().MathFloat(yInt * pHeight);
                int viewWidthMathFloatScaled = 0, viewHeightMathFloatScaled = 0;
                // The block's final angle on paper decides the scale swap; only results of exactly
                // 90 or 270 swap, any other angle keeps pWidth across and pHeight down.
                float viewAngle = (rotate * 90 + angle) % 360;
                if (viewAngle == 90 || viewAngle == 270) {
                    viewWidthMathFloatScaled = ixvodorPrinterManager.getInstance().MathFloat((float) viewWidthMathFloat * pHeight);
                    viewHeightMathFloatScaled = ixvodorPrinterManager.getInstance().MathFloat((float) viewHeightMathFloat * pWidth);
                } else {
                    viewWidthMathFloatScaled = ixvodorPrinterManager.getInstance().MathFloat((float) viewWidthMathFloat * pWidth);
                    viewHeightMathFloatScaled = ixvodorPrinterManager.getInstance().MathFloat((float) viewHeightMathFloat * pHeight);
                }
                // Bitmap.createBitmap throws on a zero or negative size, so blocks that scale to
                // nothing are skipped.
                if (viewWidthMathFloatScaled <= 0) continue;
                if (viewHeightMathFloatScaled <= 0) continue;
                Bitmap cBitmap = Bitmap.createBitmap(viewWidthMathFloatScaled, viewHeightMathFloatScaled, Bitmap.Config.ARGB_8888);
                Canvas newCanvas = new Canvas(cBitmap);
                newCanvas.drawColor(Color.TRANSPARENT);
                // Scaling the canvas lets every block be drawn below in its unscaled coordinates
                // while the bitmap already has the scaled size.
                if (viewAngle == 90 || viewAngle == 270) {
                    newCanvas.scale(pHeight, pWidth);
                } else {
                    newCanvas.scale(pWidth, pHeight);
                }
                if (blockData.getViewType() != ixvodorPrinterBlockParamHelper.ViewTypeEnum.text) {
                    newCanvas.setDrawFilter(pfd);
                }
                // 文本类型块加字
                if (blockData.getViewType() == ixvodorPrinterBlockParamHelper.ViewTypeEnum.text) {
                    try {
                        if (blockData.getBlockTextParamList() == null) continue;
                        // Aliasing and dithering are switched off so glyph edges stay solid pixels
                        // that survive the later black-or-white threshold.
                        paint.setAntiAlias(false);
                        paint.setDither(false);
                        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
                        // Estimates how many lines fit from the font's line spacing, then clamps
                        // it between 1 and the number of text lines; lines beyond that count are
                        // not drawn.
                        int iLineCount = Math.round(viewHeightMathFloat / (fontMetrics.descent - fontMetrics.ascent + fontMetrics.leading));
                        if (iLineCount < 1) iLineCount = 1;
                        if (iLineCount > blockData.getBlockTextParamList().length) iLineCount = blockData.getBlockTextParamList().length;
                        // Integer division: a 50-pixel block with 3 lines gives 16-pixel line
                        // slots.
                        int rhLineHeight = viewHeightMathFloat / iLineCount;
                        Rect rc3 = new Rect(0, 0, viewWidthMathFloat, rhLineHeight);
                        // Centres the font box vertically in one slot. With a 30-pixel slot, top
                        // -24 and bottom 6: (30 - 6 - 24) / 2 = 0, minus top gives a baseline at
                        // 24, and alineY is 6.
                        float baseLineY3 = rc3.top + (rc3.bottom - rc3.top - fontMetrics.bottom + fontMetrics.top) / 2 - fontMetrics.top;
                        float alineY = (rc3.height() - baseLineY3);
                        float lineY = baseLineY3;
                        float alineX = 0;
                        // Each drawn line adds baseLineY3 + alineY, which is exactly the slot
                        // height; a null line is skipped without moving the baseline, so the next
                        // line takes its slot.
                        for (int indexj = 0; indexj < iLineCount; indexj++) {
                            String lineStringj = blockData.getBlockTextParamList()[indexj];
                            if (lineStringj == null) continue;
                            // The x anchor is the block's left edge, its middle (integer halved)
                            // or its right edge; where the text sits on that anchor follows the
                            // paint's own alignment.
                            switch (blockData.getPaintTextAlign()) {
                                case LEFT:
                                    alineX = 0;
                                    break;
                                case CENTER:
                                    alineX = viewWidthMathFloat / 2;
                                    break;
                                case RIGHT:
                                    alineX = viewWidthMathFloat;
                                    break;
                            }
                            newCanvas.drawText(lineStringj, alineX, lineY, paint);
                            lineY += baseLineY3 + alineY;
                        }
                    } catch (Exception e) {
                        System.out.println("重写文本至图片异常，原因：" + e.toString());
                    }
                }
                // 线条、矩形线框类型块重绘
                if (blockData.getViewType().toString().endsWith("line")) {
                    try {
                        // Covers every block type whose name ends in "line", the rectangle frame
                        // included; the stroke width is taken from the block as given.
                        Paint linePaint = new Paint();
                        linePaint.setStrokeWidth(blockData.getLineWidth());
                        linePaint.setAntiAlias(true);
                        linePaint.setStyle(Paint.Style.STROKE);
                        // A stroke is centred on its path, so paths are inset by half the stroke
                        // width to keep the stroke inside the block bitmap.
                        float halfLineWidth = blockData.getLineWidth() / 2;
                        Path path = new Path();
                        if (blockData.getViewType() == ixvodorPrinterBlockParamHelper.ViewTypeEnum.rectangle_line) {
                            // 矩形线框
                            int x = ixvodorPrinterManager.getInstance().MathFloat(0 + viewWidth - halfLineWidth);
                            // This is viewHeight - halfLineWidth. Example: height 40 and line width 4
                            // give y = 38.
                            int y = ixvodorPrinterManager.getInstance().MathFloat(0 + viewHeight + halfLineWidth - halfLineWidth * 2);
                            // The frame starts at the top-left, runs right to x = viewWidth -
                            // halfLineWidth (width 100 and stroke 4 give 98), down to y, back to
                            // the left inset and up; the path is not closed with close().
                            path.moveTo(0 + 0, 0 + halfLineWidth);
                            path.lineTo(0 + x, 0 + halfLineWidth);
                            path.lineTo(0 + x, 0 + y);
                            path.lineTo(0 + 0 + halfLineWidth, 0 + y);
                            path.lineTo(0 + 0 + halfLineWidth, 0 + halfLineWidth);
                        } else {
                            // 横线条
                            path.moveTo(0 + 0, 0 + halfLineWidth);
                            // A plain line is one horizontal stroke across the whole block width
                            // along the top inset.
                            path.lineTo(viewWidth + 0, 0 + halfLineWidth);
                        }
                        newCanvas.drawPath(path, linePaint);
                    } catch (Exception e) {
                        System.out.println("重绘线、线框至图片异常，原因：" + e.toString());
                    }
                }
                if (blockData.getViewType() == ixvodorPrinterBlockParamHelper.ViewTypeEnum.image) {  // 图片类型块重绘
                    Paint imagePaint = new Paint();
                    imagePaint.setStrokeWidth(1);
                    imagePaint.setAntiAlias(true);
                    imagePaint.setStyle(Paint.Style.FILL);
                    // Image blocks without a bitmap are skipped; the copy made next is what gets
                    // drawn and recycled, so the block's own bitmap is left alone.
                    if (blockData.getBitmap() == null) continue;
                    Bitmap imgBitmapj = blockData.getBitmap().copy(Bitmap.Config.ARGB_8888, true);
                    if (imgBitmapj == null) continue;
                    try {
                        Matrix matrixj = new Matrix();
                        // Shrinks the image by the block's scale multiple and centres it: a
                        // 200x100 image with multiple 2 in a 120x60 block becomes 100x50 with tx
                        // 10 and ty 5.
                        matrixj.postScale(1.0f / blockData.getImageScaleMultiple(), 1.0f / blockData.getImageScaleMultiple());
                        float tx = (viewWidthMathFloat - (imgBitmapj.getWidth() / blockData.getImageScaleMultiple())) / 2,
                                ty = (viewHeightMathFloat - (imgBitmapj.getHeight() / blockData.getImageScaleMultiple())) / 2;
                        matrixj.postTranslate(tx, ty);
                        newCanvas.drawBitmap(imgBitmapj, matrixj, imagePaint);
                        matrixj.postTranslate(-tx, -ty);
                    } catch (Exception e) {
                        System.out.println("重写图像至图片异常，原因：" + e.toString());
                        continue;
                    } finally {
                        // The copy is recycled in every case, also when the catch above skips the
                        // block with continue.
                        if (!imgBitmapj.isRecycled()) {
                            imgBitmapj.recycle();
                        }
                    }
                }
                // 根据旋转角度处理块图片
                Matrix matrix3 = new Matrix();
                // Rotates the block about its centre; createBitmap grows the result to the rotated
                // bounds, and that larger bitmap is placed with its top-left at the scaled block
                // position.
                matrix3.setRotate(angle, cBitmap.getWidth() / 2, cBitmap.getHeight() / 2);
                Bitmap rotatedBlock = Bitmap.createBitmap(cBitmap, 0, 0, cBitmap.getWidth(), cBitmap.getHeight(), matrix3, true);
                // srcRect is the label box in the unturned frame and dstRect is where the rotated
                // block lands in it; their intersection is the part that shows.
                Rect srcRect = new Rect(0, 0, boxWidth, boxHeight);
                Rect dstRect = new Rect(viewXMathFloatScaled, viewYMathFloatScaled, viewXMathFloatScaled + rotatedBlock.getWidth(), viewYMathFloatScaled + rotatedBlock.getHeight());
                Rect intersectlectRect = getNewBlockRect(srcRect, dstRect);
                if (intersectlectRect.isEmpty()) {
                    if (!rotatedBlock.isRecycled()) {
                        rotatedBlock.recycle(); //回收图片所占的内存
                    }
                    continue;
                }
                int cWidth = intersectlectRect.width();
                int cHeight = intersectlectRect.height();
                // The intersection is in box coordinates, so subtracting the block origin gives
                // the crop offset inside the rotated block; a block at x -10 is cropped from
                // column 10.
                Bitmap croppedBitmap = Bitmap.createBitmap(rotatedBlock, intersectlectRect.left - viewXMathFloatScaled, intersectlectRect.top - viewYMathFloatScaled, cWidth, cHeight, null, true);
                if (rotatedBlock != null) {
                    if (!rotatedBlock.isRecycled()) {
                        rotatedBlock.recycle(); //回收图片所占的内存
                    }
                }
                Matrix matrix2 = new Matrix();
                // The visible piece is turned by the label rotation so it matches the turned
                // canvas.
                matrix2.setRotate(90 * rotate, croppedBitmap.getWidth() / 2, croppedBitmap.getHeight() / 2);
                // 生成要用于输出打印数据的bitmap
                Bitmap outputBitmap = Bitmap.createBitmap(croppedBitmap, 0, 0, croppedBitmap.getWidth(), croppedBitmap.getHeight(), matrix2, true);
                int blockX = 0, blockY = 0;
                // A clipped block starts at the box edge, so negative origins become 0, matching
                // the left and top of the intersection.
                if(viewXMathFloatScaled < 0){
                    blockX = 0;
                } else{
                    blockX = viewXMathFloatScaled;
                }
                if(viewYMathFloatScaled < 0){
                    blockY = 0;
                } else{
                    blockY = viewYMathFloatScaled;
                }
                int drawX = blockX, drawY = blockY;
                // Maps the piece's top-left from the unturned box into the turned canvas. For a
                // quarter turn, a piece at y 20 with height 50 in a box 200 high lands at x 200 -
                // 20 - 50 = 130, with y taken from its old x.
                if (rotate == 1) {       // 90
                    drawX = boxHeight - blockY - cHeight;
                    drawY = blockX;
                } else if (rotate == 2) {       // 180
                    drawX = boxWidth - blockX - cWidth;
                    drawY = boxHeight - blockY - cHeight;
                } else if (rotate == 3) {       // 270
                    drawX = blockY;
                    drawY = boxWidth - blockX - cWidth;
                }
                if(drawX < 0) drawX = 0;
                if(drawY < 0) drawY = 0;
                inputBitmapCanvas.drawBitmap(outputBitmap, drawX, drawY, null);
                if (!outputBitmap.isRecycled()) {
                    outputBitmap.recycle(); //回收图片所占的内存
                }
            }
            // 块加载完成，准备打印
            Bitmap bmapForPrint = Bitmap.createBitmap(lineWidth, inputBitmap.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvasbmap = new Canvas(bmapForPrint);
            canvasbmap.drawColor(Color.TRANSPARENT);
            canvasbmap.setDrawFilter(pfd);
            // Centres the canvas across the line: a 300-pixel canvas on a 384-pixel line is drawn
            // at x 42, and a wider one from x 0.
            int printPosition = lineWidth - inputBitmap.getWidth();
            if(printPosition < 0) printPosition = 0;
            canvasbmap.drawBitmap(inputBitmap, printPosition / 2 >= 0 ? printPosition / 2 : 0, 0, null);
            if (inputBitmap != null) {
                if (!inputBitmap.isRecycled()) {
                    inputBitmap.recycle(); //回收图片所占的内存
                }
            }
            bitmapList.add(bmapForPrint);
            // Height of the turned canvas, the box height or, after a quarter turn, the box width;
            // it caps the rows converted below.
            currentLineWidth = boxHeight;
            if(rotate == 1 || rotate == 3){
                currentLineWidth = boxWidth;
            }
            // The list holds only the one print bitmap; each entry is passed to the manager's
            // saveDebugImage before conversion.
            for (int indext = 0; indext < bitmapList.size(); indext++) {
                Bitmap inputBitmapt = bitmapList.get(indext);
                ixvodorPrinterManager.getInstance().saveDebugImage(inputBitmapt);
                int imageWidth = inputBitmapt.getWidth();
                int imageHeight = inputBitmapt.getHeight();
                imageWidth = imageWidth > lineWidth ? lineWidth : imageWidth;     //得到图像的宽高
                imageHeight = imageHeight > currentLineWidth ? currentLineWidth : imageHeight;
                // Bytes per row, rounded up: 384 pixels give 48 bytes and 20 pixels give 3.
                int channelSize = (imageWidth / 8 + (imageWidth % 8 > 0 ? 1 : 0));
                // Rows per chunk so each chunk's raw data stays within 4096 bytes; 48 bytes per
                // row gives 85 rows, 4080 bytes.
                int lineCount = 4096 / channelSize;   // 每个通道最多的行数
                // Chunk count rounded up: 300 rows at 85 per chunk give 4 chunks, the last holding
                // 45 rows.
                int channel = (imageHeight / lineCount + (imageHeight % lineCount > 0 ? 1 : 0));   // 行数/每通道行数，得到总通道数（向上取整）
                for (int channelIndex = 0; channelIndex < channel; channelIndex++) {
                    int lineCountTemp = (channelIndex == channel - 1) ? (imageHeight - channelIndex * lineCount) : lineCount;  //每个通道的行数
                    Bitmap outputBitmap = Bitmap.createBitmap(inputBitmapt, 0, channelIndex * lineCount, imageWidth, lineCountTemp);
                    // Zero-filled, so any byte never written stays all 0 bits.
                    byte[] byteArray = new byte[lineCountTemp * channelSize];  //初始化每个通道的数组
                    int[] pixelsBitmap = new int[imageWidth * lineCountTemp];  //每个像素点的颜色
                    outputBitmap.getPixels(pixelsBitmap, 0, imageWidth, 0, 0, imageWidth, outputBitmap.getHeight());
                    for (int lineIndex = 0; lineIndex < lineCountTemp; lineIndex++) {
                        StringBuilder streamLine = new StringBuilder();
                        for (int index3 = 0; index3 < imageWidth; index3++) {
                            int iPos = lineIndex * imageWidth + index3;
                            if (iPos > pixelsBitmap.length)  //这里的判断避免了数组越界
                                break;
                            int clr = pixelsBitmap[iPos];
                            // Each colour channel is cut to 0 or 255 at 128, while alpha is kept
                            // as it is.
                            int red = (clr & 0x00ff0000) >> 16; // 取高两位
                            int green = (clr & 0x0000ff00) >> 8; // 取中两位
                            int blue = clr & 0x000000ff; // 取低两位
                            red = red >= 128 ? 0xff : 0x00;
                            green = green >= 128 ? 0xff : 0x00;
                            blue = blue >= 128 ? 0xff : 0x00;
                            int pixel = clr & 0xff000000 | red << 16 | green << 8 | blue;
                            // Only the exact values 0 and opaque white give a 0 bit; every other
                            // result prints a dot, including partly transparent white and any
                            // transparent colour with a channel at 128 or more.
                            if (pixel == 0 || pixel == -1) {
                                streamLine.append("0");
                            } else {
                                streamLine.append("1");
                            }
                            // At the last column a short final byte is padded with 0 bits on the
                            // right; a width of 20 leaves 4 padding bits.
                            if (index3 == imageWidth - 1) {  // 当前行的最后一列不足一个字节时，要占位补0
                                if (streamLine.length() < 8) {
                                    int ited = 8 - streamLine.length();
                                    for (int cnt = 0; cnt < ited; cnt++) {
                                        streamLine.append("0");
                                    }
                                }
                            }
                            if (streamLine.length() == 8) {
                                // Bits are appended left to right, so the first pixel of each
                                // group becomes the most significant bit.
                                int imageColor = Integer.parseInt(streamLine.toString(), 2);  //得到二进制值
                                // Resolves to the byte holding column index3 plus the row offset;
                                // columns 7, 15 and a padded 19 map to bytes 0, 1 and 2 of the
                                // row.
                                int channelIndexTemp = (((index3 + 7) / 8 * 8 + 1) / 8 - 1) + lineIndex * channelSize;
                                byteArray[channelIndexTemp] = (byte) (imageColor & 0xff);
                                // Each write at an odd index swaps that byte with the one before
                                // it, so bytes A then B are stored as B, A; pairing follows the
                                // chunk-wide index, so with an odd row length a pair joins one
                                // row's last byte and the next row's first.
                                if ((channelIndexTemp + 1) % 2 == 0) {   // 对交换值进行反正处理
                                    byte tByte = byteArray[channelIndexTemp - 1];
                                    byteArray[channelIndexTemp - 1] = byteArray[channelIndexTemp];
                                    byteArray[channelIndexTemp] = tByte;
                                }
                                streamLine = new StringBuilder();
                            }
                        }
                    }
                    // Each chunk records its pixel width, its row count and its starting row; left
                    // is 0 because chunks span the full width.
                    ixvodorPrinterByteArrayHelper mData = new ixvodorPrinterByteArrayHelper();
                    mData.setWidth(imageWidth);
                    mData.setHeight(lineCountTemp);
                    mData.setLeft(0);
                    mData.setTop(channelIndex * lineCount);
                    // Each chunk is compressed with LZO1X on its own.
                    mData.setByteArray(LZOUtil.lzo1xCompress(byteArray));
                    bytearrayFromPixelsList.add(mData);
                    if (outputBitmap != null) {
                        if (!outputBitmap.isRecycled()) {
                            outputBitmap.recycle(); //回收图片所占的内存
                        }
                    }
                }
                if (inputBitmapt != null) {
                    if (!inputBitmapt.isRecycled()) {
                        inputBitmapt.recycle(); //回收图片所占的内存
                    }
                }
            }
            // 释放列表材料
            bitmapList.clear();
            // The caller's background bitmap is recycled and removed from labelParam, so a later
            // call with the same object renders without it.
            if(labelParam.getBackground() != null && !labelParam.getBackground().isRecycled()){
                labelParam.getBackground().recycle();
                labelParam.setBackground(null);
            }
            // bmapForPrint was already recycled inside the loop; the isRecycled check makes this
            // second release do nothing.
            if(bmapForPrint != null){
                if(!bmapForPrint.isRecycled()){
                    bmapForPrint.recycle();
                }
            }
            return bytearrayFromPixelsList;
        } catch (Exception e) {
            // Any exception, including failures while creating bitmaps, is printed and the method
            // returns null instead of a list.
            System.out.println("生成块点阵内容异常，原因：" + e.toString());
        }
        return null;
    }
    /**
     * 计算要加载的矩形区域
     * @param srcRect 原始图片矩形区域
     * @param mRect 剪切矩形区域
     */
    private Rect getNewBlockRect(Rect srcRect, Rect mRect){
        // Starts empty and is returned unchanged when either input rect is empty.
        Rect intersectlectRect = new Rect(0, 0, 0, 0);
        try {
            if(srcRect.isEmpty() || mRect.isEmpty()) return intersectlectRect;
            // setIntersect leaves the rect untouched when the two do not overlap, so a block
            // entirely outside the box yields an empty rect.
            intersectlectRect.setIntersect(srcRect, mRect);
        } catch (Exception e){
            System.out.println("获取块在模板中的区域异常，原因："+e.getMessage());
        }
        return intersectlectRect;
    }
}
