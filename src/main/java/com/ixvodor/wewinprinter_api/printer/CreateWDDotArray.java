/*
 * Renders a label description into a one-bit raster, packs it into bytes, cuts it into horizontal
 * bands of about 16 KB and LZO-compresses each band. getDotArrayFromPixelsForWD first makes a
 * label bitmap (the scaled background, or white) and rotates it to the print direction. It draws
 * each text, line or image block into its own scaled bitmap, rotates it by the block's angle,
 * clips it to the label with getNewBlockRect, rotates it by the print direction and places it on
 * the rotated label. The label is then fitted to the head width of dotWidth*8 pixels, thresholded
 * and packed eight pixels per byte, with byte pairs swapped. Each call also overwrites the static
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
import android.graphics.Point;
import android.graphics.Rect;

import com.ixvodor.wewinprinter_api.ixvodorPrinterBlockParamHelper;
import com.ixvodor.wewinprinter_api.ixvodorPrinterByteArrayHelper;
import com.ixvodor.wewinprinter_api.ixvodorPrinterLabelParamHelper;

import java.util.ArrayList;

import org.minilzo.common.LZOUtil;

public class CreateWDDotArray {

    /**
     * Held volatile so the double-checked locking in getInstance publishes a fully built instance
     * to other threads.
     */
    private static volatile CreateWDDotArray instance;
    /**
     * Creates the shared instance lazily; the second null check, inside the class lock, stops two
     * threads that both saw null from each constructing one.
     */
    public static CreateWDDotArray getInstance() {
        if (instance == null) {
            synchronized(CreateWDDotArray.class) {
                if (instance == null) {
                    instance = new CreateWDDotArray();
                }
            }
        }
        return instance;
    }

    //高度拉伸倍率
    public static float verticalScale = 1.477832512315271f;

    /**
     * Returns one ixvodorPrinterByteArrayHelper per band, top to bottom, or null if any step
     * throws. rotate counts quarter turns of the print direction, and 1 and 3 swap which scale
     * applies to which axis. dotWidth is the head width in bytes. The background bitmap of
     * labelParam is recycled and cleared at the end, so a later call with the same labelParam
     * draws on white.
     */
    public ArrayList<ixvodorPrinterByteArrayHelper> getDotArrayFromPixelsForWD(ixvodorPrinterLabelParamHelper labelParam, int width, int height, int rotate, float horizontalScale, float verticalScale, int dotWidth){
        try{
            // The parameter shadows the static field, so this only stores the value in the field;
            // every use of verticalScale below reads the parameter.
            this.verticalScale = verticalScale;
            ArrayList<ixvodorPrinterByteArrayHelper> blockByteArrayList = new ArrayList<>();

            ArrayList<Bitmap> bigBmpList = new ArrayList<>();
            // Head width in pixels, eight dots per byte; for example dotWidth 48 gives 384.
            int mWidth = dotWidth * 8;
            //旋转后标签的高度
            int mHeight = 0;
            //标签在结果图中的水平偏移
            int offsetX = 0;
            int labelWidth = 0;
            int labelHeight = 0;

            // For a quarter turn the label's height ends up across the head, so offsetX centres
            // labelHeight in mWidth and mHeight takes labelWidth. For example mWidth 384 and
            // labelHeight 300 give offsetX 42; a label wider than the head gets 0 and is cropped
            // later.
            if(rotate == 1 || rotate == 3){
                labelWidth = ixvodorPrinterManager.getInstance().MathFloat(width * verticalScale);
                labelHeight = ixvodorPrinterManager.getInstance().MathFloat(height * horizontalScale);

                offsetX = mWidth > labelHeight ? (mWidth - labelHeight) / 2 : 0;
                mHeight = labelWidth;
            }else{
                labelWidth = ixvodorPrinterManager.getInstance().MathFloat(width * horizontalScale);
                labelHeight = ixvodorPrinterManager.getInstance().MathFloat(height * verticalScale);

                offsetX = mWidth > labelWidth ? (mWidth - labelWidth) / 2 : 0;
                mHeight = labelHeight;
            }
            // With clearFlags 0, this only turns on anti-aliasing and bitmap filtering for every
            // draw on a canvas that uses it.
            PaintFlagsDrawFilter pfd = new PaintFlagsDrawFilter(0,Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

            //创建标签背景
            Bitmap bitmapLabel = null;
            if(labelParam.getBackground() != null){
                bitmapLabel = Bitmap.createScaledBitmap(labelParam.getBackground(),labelWidth, labelHeight, true);
            }else{
                bitmapLabel = Bitmap.createBitmap(labelWidth,labelHeight, Bitmap.Config.ARGB_8888);
            }
            //按打印方向旋转标签
            Matrix matrix0 = new Matrix();
            // Rotates about the centre; createBitmap returns the bounding box, so 90 and 270
            // degrees swap the bitmap's width and height.
            float labelRotation = rotate * 90;
            matrix0.setRotate(labelRotation,  bitmapLabel.getWidth() / 2,  bitmapLabel.getHeight() / 2);
            bitmapLabel = Bitmap.createBitmap(bitmapLabel, 0, 0, bitmapLabel.getWidth(), bitmapLabel.getHeight(), matrix0, true);
            // A Canvas needs a mutable bitmap, and createBitmap with a matrix may return an
            // immutable one.
            if (!bitmapLabel.isMutable()) bitmapLabel = bitmapLabel.copy(Bitmap.Config.ARGB_8888, true);
            Canvas canvasLabel = new Canvas(bitmapLabel);
            // drawColor blends with SRC_OVER, so transparent leaves the scaled background as it
            // is, while a blank bitmap gets a white base.
            if(labelParam.getBackground() == null){
                canvasLabel.drawColor(Color.WHITE);
            }else{
                canvasLabel.drawColor(Color.TRANSPARENT);
            }
            canvasLabel.setDrawFilter(pfd);

            // Each block is drawn in its own coordinates, then clipped and placed; a block skipped
            // by continue leaves the label unchanged.
            for (int i = 0; i < labelParam.getBlockParamList().size(); i++) {
                ixvodorPrinterBlockParamHelper blockParam = labelParam.getBlockParamList().get(i);
                Paint paint = blockParam.getPaint();
                float rotation = blockParam.getRotation() % 360f;

                float blockWidth = blockParam.getWidth();
                float blockHeight = blockParam.getHeight();

                // A text block is widened to its widest line as measured with its own paint, so no
                // line is cut off; a text block with no strings is skipped.
                if(blockParam.getViewType() == ixvodorPrinterBlockParamHelper.ViewTypeEnum.text){
                    String text[] = blockParam.getBlockTextParamList();
                    if (text != null){
                        for(String value : text){
                            float textW = paint.measureText(value);
                            if(textW > blockWidth){
                                blockWidth = textW;
                            }
                        }
                    }else{
                        continue;
                    }
                }
                int blockWidthPx = ixvodorPrinterManager.getInstance().MathFloat(blockWidth);
                int blockHeightPx = ixvodorPrinterManager.getInstance().MathFloat(blockHeight);
                float blockLeft = blockParam.getLeft();
                float blockTop = blockParam.getTop();

                int blockX = ixvodorPrinterManager.getInstance().MathFloat(blockLeft);
                int blockY = ixvodorPrinterManager.getInstance().MathFloat(blockTop);

                // The block origin is scaled with the same axis pairing as the label size above.
                if(rotate == 1 || rotate == 3){
                    blockX = ixvodorPrinterManager.getInstance().MathFloat(blockX * verticalScale);
                    blockY = ixvodorPrinterManager.getInstance().MathFloat(blockY * horizontalScale);
                }else{
                    blockX = ixvodorPrinterManager.getInstance().MathFloat(blockX * horizontalScale);
                    blockY = ixvodorPrinterManager.getInstance().MathFloat(blockY * verticalScale);
                }

                // The combined angle decides the axis pairing, and only exactly 90 or 270 swaps
                // the scales. For example rotate 1 with block rotation 0 gives 90, so the scales
                // swap.
                float totalRotation = (labelRotation + rotation) % 360f;
                //计算块内容值在标签中的位置及宽高

                int scaledWidth;
                int scaledHeight;
                if(totalRotation == 90f || totalRotation == 270f){
                    scaledWidth = ixvodorPrinterManager.getInstance().MathFloat(blockWidthPx * verticalScale);
                    scaledHeight = ixvodorPrinterManager.getInstance().MathFloat(blockHeightPx * horizontalScale);
                }else{
                    scaledWidth = ixvodorPrinterManager.getInstance().MathFloat(blockWidthPx * horizontalScale);
                    scaledHeight = ixvodorPrinterManager.getInstance().MathFloat(blockHeightPx * verticalScale);
                }
                // A zero or negative size cannot make a bitmap, so the block is skipped.
                if(scaledWidth <= 0){
                    continue;
                }
                if(scaledHeight <= 0){
                    continue;
                }

                //定义画布
                Bitmap bitmap = Bitmap.createBitmap(scaledWidth, scaledHeight, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                canvas.drawColor(Color.TRANSPARENT);
                //设置画布比例大小
                if(totalRotation == 90f || totalRotation == 270f){
                    canvas.scale(verticalScale, horizontalScale);
                }else {
                    canvas.scale(horizontalScale, verticalScale);
                }
                //文本无需抗锯齿
                if(blockParam.getViewType() != ixvodorPrinterBlockParamHelper.ViewTypeEnum.text){
                    canvas.setDrawFilter(pfd);
                }
//开始绘制真实内容
                //绘制文本内容
                if(blockParam.getViewType() == ixvodorPrinterBlockParamHelper.ViewTypeEnum.text){
                    try{
                        // 文字重写
                        String[] blocktext = blockParam.getBlockTextParamList();

                        if (blocktext == null) {
                            continue;
                        }
                        paint.setAntiAlias(false);
                        paint.setDither(false);

                        Paint.FontMetrics fm = paint.getFontMetrics();
                        // Lines that fit are the block height divided by the font's line spacing,
                        // rounded, then limited to the range from 1 to the string count. For
                        // example height 60 and spacing 20 give 3, cut to 2 if only two strings
                        // exist.
                        int lineNum = Math.round(blockHeightPx / (fm.descent - fm.ascent + fm.leading));
                        if (lineNum < 1) {
                            lineNum = 1;
                        }
                        if (lineNum > blockParam.getBlockTextParamList().length) {
                            lineNum = blockParam.getBlockTextParamList().length;
                        }

                        //当前行高
                        int height2 = blockHeightPx / lineNum;
                        Rect rect = new Rect(0, 0, blockWidthPx, height2);
                        float adjustTop = rect.top;
                        // Places the first baseline so the font's top-to-bottom extent is centred
                        // in a slot of height2. For example height2 20, fm.top -16 and fm.bottom 4
                        // give (20-4-16)/2+16 = 16; bottom is then 4, so each following baseline
                        // moves down top+bottom = height2 = 20.
                        float top = adjustTop + ((float) (rect.bottom - rect.top) - fm.bottom + fm.top) / 2f - fm.top;
                        float bottom = (float) rect.height() - top;
                        float baseLine = top;

                        float offset_x = 0f;
                        for (int index = 0; index < lineNum; index++) {
                            String drawStr = blockParam.getBlockTextParamList()[index];
                            if (drawStr != null) {

                                // drawText reads x according to the paint's own Paint.Align, which
                                // this code does not change. There is no default case, so an
                                // unmatched alignment keeps the previous offset, which starts at
                                // 0.
                                switch (blockParam.getPaintTextAlign()) {
                                    case LEFT: {
                                        offset_x = 0;
                                    }
                                    break;

                                    case CENTER: {
                                        offset_x = blockWidthPx / 2;
                                    }
                                    break;
                                    case RIGHT: {
                                        offset_x = blockWidthPx;
                                    }
                                    break;
                                }

                                canvas.drawText(drawStr, offset_x, baseLine, paint);
                                baseLine += top + bottom;

                            }

                        }
                    }catch (Exception e){
                        System.out.println("重写文本至图片异常，原因：" + e.toString());
                    }
                }

                //绘制线、框内容
                if(blockParam.getViewType().toString().endsWith("line")){
                    try{
                        Paint paintLine = new Paint();
                        paintLine.setStrokeWidth(blockParam.getLineWidth());
                        paintLine.setAntiAlias(true);
                        paintLine.setStyle(Paint.Style.STROKE);
                        // The stroke is centred on the path, so the path is inset by half the
                        // stroke width to keep the stroke inside the block. For example a width of
                        // 4 on a 100 by 50 block puts the top edge at y 2, the right at 98, the
                        // bottom at 48 and the left at x 2.
                        float halfLineWidth = (blockParam.getLineWidth() / 2f);
                        Path path = new Path();
                        //绘制矩形
                        if(blockParam.getViewType() == ixvodorPrinterBlockParamHelper.ViewTypeEnum.rectangle_line){
                            int rectRight = ixvodorPrinterManager.getInstance().MathFloat((blockWidth + 0 - halfLineWidth));
                            int rectBottom = ixvodorPrinterManager.getInstance().MathFloat((blockHeight + halfLineWidth - (halfLineWidth * 2)));
                            path.moveTo(0, halfLineWidth);
                            path.lineTo(rectRight, halfLineWidth);
                            path.lineTo(rectRight, rectBottom);
                            path.lineTo(0 + halfLineWidth, rectBottom);
                            path.lineTo(0 + halfLineWidth, 0 + halfLineWidth);
                        }else{
                            // A plain line runs across the full block width, half a stroke down,
                            // so its top edge touches the top of the block.
                            path.moveTo(0, halfLineWidth);
                            path.lineTo(blockWidth + 0f, halfLineWidth);

                        }
                        canvas.drawPath(path, paintLine);
                    }catch (Exception e){
                        System.out.println("重绘线、线框至图片异常，原因：" + e.toString());
                    }
                }

                //绘制图片内容
                if(blockParam.getViewType() == ixvodorPrinterBlockParamHelper.ViewTypeEnum.image){

                    Paint paintImage = new Paint();
                    paintImage.setStrokeWidth(1);
                    paintImage.setAntiAlias(true);
                    paintImage.setStyle(Paint.Style.FILL);
                    // A block with no bitmap is skipped. copy makes a mutable ARGB_8888 working
                    // bitmap, which the finally block recycles without touching the block's own
                    // bitmap.
                    if(blockParam.getBitmap() == null){
                        continue;
                    }
                    Bitmap orgBmp = blockParam.getBitmap().copy(Bitmap.Config.ARGB_8888, true);
                    if(orgBmp == null){
                        continue;
                    }

                    boolean imageDrawOverFlag = false;
                    try{
                        Matrix baseMatrix = new Matrix();
                        // Shrinks the image by getImageScaleMultiple and centres it. For example a
                        // 200 by 100 image with multiple 2 in a 120 by 60 block is drawn 100 by 50
                        // at offset (10, 5).
                        baseMatrix.postScale(1 / blockParam.getImageScaleMultiple(), 1 / blockParam.getImageScaleMultiple());
                        float translateX = (blockWidthPx - (orgBmp.getWidth() /blockParam.getImageScaleMultiple())) / 2f;
                        float translateY = (blockHeightPx - (orgBmp.getHeight() /blockParam.getImageScaleMultiple())) / 2f;
                        baseMatrix.postTranslate(translateX, translateY);
                        canvas.drawBitmap(orgBmp, baseMatrix, paintImage);

                        baseMatrix.postTranslate(translateX * -1, translateY * -1);
                        imageDrawOverFlag = true;
                    }catch (Exception e){
                        System.out.println("重写图像至图片异常，原因：" + e.toString());
                    }finally {
                        if (!orgBmp.isRecycled()) {
                            orgBmp.recycle();
                        }
                    }
                    // If the image failed to draw, the block is not placed on the label.
                    if(!imageDrawOverFlag){
                        continue;
                    }
                }
//块内容旋转
                Matrix blockMatrix = new Matrix();
                // Rotates the block about its centre; angles that are not right angles enlarge it
                // to a bounding box with transparent corners.
                blockMatrix.setRotate(rotation, bitmap.getWidth() / 2, bitmap.getHeight() / 2);
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), blockMatrix, true);

                //标签画布
                Rect labelRect = new Rect(0, 0, labelWidth, labelHeight);
                //块在画布中的位置
                Rect rcBlock = new Rect(blockX, blockY, blockX + bitmap.getWidth(), blockY + bitmap.getHeight());
                // Clips against the unrotated label; an empty result means the block lies wholly
                // outside and is skipped.
                Rect blockRect = getNewBlockRect(labelRect, rcBlock);
                if (blockRect.isEmpty()) {
                    if (bitmap != null && !bitmap.isRecycled()) {
                        bitmap.recycle();
                    }
                    continue;
                }

                //获取块在标签中的截取位置和宽高
                Bitmap croppedImage = Bitmap.createBitmap(bitmap, blockRect.left - blockX, blockRect.top - blockY,  blockRect.width(), blockRect.height(), null, true);

                //块内容重新绘制
                if(bitmap != null && !bitmap.isRecycled()){
                    bitmap.recycle();
                }
                Matrix matrix1 = new Matrix();
                // Turns the clipped block by the same angle as the label bitmap so the two line
                // up.
                matrix1.setRotate(labelRotation, croppedImage.getWidth() / 2, croppedImage.getHeight() / 2);
                Bitmap adjustedImage = Bitmap.createBitmap(croppedImage, 0, 0, croppedImage.getWidth(), croppedImage.getHeight(), matrix1, true);

                // 获取图像的位置
                Point position = new Point();

                //获取需要处理区域的左上角坐标和宽高
                //0度基础坐标
                int[] blockPointData0 = {blockX < 0 ? 0 : blockX, blockY < 0 ? 0 : blockY};
                //90°基础坐标
                int[] blockPointData90 = {labelHeight - (blockY < 0 ? 0 : blockY) - blockRect.height(), blockX < 0 ? 0 : blockX};
                //180°基础坐标
                int[] blockPointData180 = {labelWidth - (blockX < 0 ? 0 : blockX) - blockRect.width(), labelHeight - (blockY < 0 ? 0 : blockY) - blockRect.height()};
                //270°基础坐标
                int[] blockPointData270 = {blockY < 0 ? 0 : blockY, labelWidth - (blockX < 0 ? 0 : blockX) - blockRect.width()};

                switch (rotate){
                    case 1:{
                        position.x = blockPointData90[0];
                        position.y = blockPointData90[1];
                    }
                    break;
                    case 2:{
                        position.x = blockPointData180[0];
                        position.y = blockPointData180[1];
                    }
                    break;
                    case 3:{
                        position.x = blockPointData270[0];
                        position.y = blockPointData270[1];
                    }
                    break;
                    default:{
                        position.x = blockPointData0[0];
                        position.y = blockPointData0[1];
                    }
                }
                // Keeps the draw position on the canvas.
                if(position.x < 0){
                    position.x = 0;
                }
                if(position.y < 0){
                    position.y = 0;
                }

                canvasLabel.drawBitmap(adjustedImage,position.x, position.y, null);
                if (adjustedImage != null && !adjustedImage.isRecycled()) {
                    adjustedImage.recycle();
                }
            }

            // The result is exactly the head width wide and as tall as the rotated label.
            Bitmap bitmapResult = Bitmap.createBitmap(mWidth, bitmapLabel.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvasResult = new Canvas(bitmapResult);
            canvasResult.drawColor(0x00000000);
            canvasResult.setDrawFilter(pfd);
            // A wider label has its centre strip cropped. The source width is the label width
            // minus twice imgLeft; this equals mWidth when the difference is even and is one more
            // when it is odd, so the strip is scaled into mWidth. For example 400 against 384
            // gives imgLeft 8 and source x 8 to 392.
            if(bitmapLabel.getWidth() > bitmapResult.getWidth()){
                int imgLeft = (bitmapLabel.getWidth() - bitmapResult.getWidth()) / 2;
                Rect resultRect = new Rect(imgLeft, 0,  bitmapLabel.getWidth() - imgLeft, bitmapResult.getHeight());
                Rect labelRect = new Rect(0, 0,  bitmapResult.getWidth(), bitmapResult.getHeight());
                canvasResult.drawBitmap(bitmapLabel, resultRect, labelRect, null);
            }else{
                // A narrower label is placed at offsetX, which was computed from this same rotated
                // width.
                canvasResult.drawBitmap(bitmapLabel, offsetX, 0, null);
            }
            if(bitmapLabel != null && !bitmapLabel.isRecycled()){
                bitmapLabel.recycle();
            }

            bigBmpList.add(bitmapResult);

            //缓存图片调试
            for (int j = 0; j < bigBmpList.size(); j++) {
                Bitmap bmp = bigBmpList.get(j);
                ixvodorPrinterManager.getInstance().saveDebugImage(bmp);

                // Limits packing to the head width and to the rotated label height.
                int bmpWidth = mWidth > bmp.getWidth() ? bmp.getWidth() : mWidth;
                int bmpHeight = mHeight > bmp.getHeight() ? bmp.getHeight() : mHeight;

                // 每个位图按分块进行图像数据解析，分块对位图字节进行计算，每块的字节数约为16KB
                int lineByte = bmpWidth / 8;
                if (bmpWidth % 8 > 0) {
                    lineByte++;
                }
                // Rows per band so that a band is about 16384 bytes before compression. For
                // example lineByte 48 gives about 341 rows, and a height of 1000 gives bands of
                // 341, 341 and 318; if the height divides evenly, the last band is full.
                int blockLineNum = ixvodorPrinterManager.getInstance().MathFloat(16 * 1024f / lineByte);
                int lastBlockLineNum = bmpHeight % blockLineNum;
                int secondPrintBlockNum = bmpHeight / blockLineNum;
                if (lastBlockLineNum > 0) {
                    secondPrintBlockNum += 1;
                }

                for (int k = 0; k < secondPrintBlockNum; k++) {
                    int blockHeight;
                    if (k == secondPrintBlockNum - 1) {
                        blockHeight = bmpHeight - blockLineNum * k;
                    } else {
                        blockHeight = blockLineNum;
                    }
                    int blockY = blockLineNum * k;
                    Bitmap subBitmap = Bitmap.createBitmap(bmp, 0, blockY, bmpWidth, blockHeight);

                    byte[] data = new byte[lineByte * blockHeight];
                    // 分块中的像素
                    int[] imgArray = new int[bmpWidth * blockHeight];
                    subBitmap.getPixels(imgArray, 0, bmpWidth, 0, 0, bmpWidth, subBitmap.getHeight());
                    for (int i = 0; i < blockHeight; i++) {
                        StringBuilder stringBuilder = new StringBuilder();
                        for (int j1 = 0; j1 < bmpWidth; j1++) {
                            if (i * bmpWidth + j1 <= imgArray.length) {
                                int color = imgArray[i * bmpWidth + j1];

                                //二值化
                                int alpha = (((color) & 0xFF000000) >> 24) << 24;
                                int r = ((color & 0x00FF0000) >> 16);
                                r = r >= 128 ? 255 : 0;

                                int g = ((color & 0x0000FF00) >> 8);
                                g = g >= 128 ? 255 : 0;

                                int b = ((color & 0x000000FF));
                                b = b >= 128 ? 255 : 0;
                                color = alpha | (r << 16) | (g << 8) | b;

                                // Only fully transparent black or opaque white gives a 0 bit;
                                // every other thresholded colour, including partly transparent
                                // pixels, prints as 1.
                                if (color == 0x00000000 || color == 0xFFFFFFFF) {
                                    stringBuilder.append("0");
                                } else {
                                    stringBuilder.append("1");
                                }

                                // At the end of a row a partial byte is padded with zeros, so its
                                // spare low bits stay blank.
                                if (j1 == bmpWidth - 1) {
                                    if (stringBuilder.length() < 8) {
                                        int add = 8 - stringBuilder.length();
                                        for (int as = 0; as < add; as++) {
                                            stringBuilder.append("0");
                                        }
                                    }
                                }
                                if (stringBuilder.length() == 8) {
                                    // Bits are read most significant first, so the leftmost pixel
                                    // of the eight lands in the top bit.
                                    byte value = (byte) Integer.parseInt(stringBuilder.toString(), 2);
                                    // This gives j1/8 for the pixel that completes a byte, plus
                                    // the row offset. For example j1 7 gives 0, j1 15 gives 1, and
                                    // the padded end j1 9 of a 10-pixel row gives 1.
                                    int index = (((j1 + 7) / 8 * 8 + 1) / 8 - 1) + lineByte * i;
                                    //给字节对应位置赋值
                                    data[index] = (byte) (value & 0xFF);

                                    //每2字节交换顺序
                                    if((index+1) %2 == 0){
                                        data[index - 1] = (byte) (data[index - 1] ^ data[index]);
                                        data[index] = (byte) (data[index - 1] ^ data[index]);
                                        data[index - 1] = (byte)(data[index - 1] ^ data[index]);
                                    }

                                    stringBuilder = new StringBuilder();
                                }
                            } else {
                                break;
                            }
                        }
                    }

                    // Band record at full width; top is the band's first row in the result bitmap.
                    ixvodorPrinterByteArrayHelper blockByteArray = new ixvodorPrinterByteArrayHelper();
                    blockByteArray.setWidth(bmpWidth);
                    blockByteArray.setHeight(blockHeight);
                    blockByteArray.setLeft(0);
                    blockByteArray.setTop(blockY);
                    //压缩编码
                    byte[] outDestSize = LZOUtil.lzo1xCompress(data);
                    blockByteArray.setByteArray(outDestSize);
                    blockByteArrayList.add(blockByteArray);
                    if (subBitmap != null && !subBitmap.isRecycled()) {
                        subBitmap.recycle();
                    }
                }
                if(bmp != null && !bmp.isRecycled()){
                    bmp.recycle();
                }
            }
            bigBmpList.clear();

            // Recycles the caller's background and removes it from labelParam.
            if(labelParam.getBackground() != null && !labelParam.getBackground().isRecycled()){
                labelParam.getBackground().recycle();
                labelParam.setBackground(null);
            }

            // bitmapResult is the same object as bmp, which was already recycled, so the
            // isRecycled guard prevents a second recycle.
            if(bitmapResult != null && !bitmapResult.isRecycled()){
                bitmapResult.recycle();
            }
            return blockByteArrayList;
        }catch (Exception e){
            System.out.println("生成块点阵内容异常，原因：" + e.toString());
            return null;
        }
    }

    /**
     * Returns the part of blockRect inside lableRect. It returns the empty rectangle (0,0,0,0)
     * when either rectangle is empty or they do not overlap, because setIntersect leaves the
     * target unchanged when there is no overlap.
     */
    private Rect getNewBlockRect(Rect lableRect, Rect blockRect){
        Rect rectForLabel = new Rect(0, 0, 0, 0);
        try{
            if(lableRect.isEmpty() || blockRect.isEmpty()){
                return rectForLabel;
            }
            rectForLabel.setIntersect(lableRect, blockRect);
        }catch (Exception e){
            System.out.println("获取块在模板中的区域异常，原因：" + e.getMessage());
        }
        return rectForLabel;
    }
}
