/*
 * Renders a label template into one page bitmap and turns it into LZO-compressed 1-bit dot bands
 * for the printer. getDotArrayFromPixelsForC18 first builds the page from the background or a
 * blank white bitmap and rotates it by the paper angle. It then draws each text, line,
 * rectangle-line or image block on its own bitmap and rotates that by the block's angle. Each
 * block is clipped to the page with getNewBlockRect, rotated by the paper angle and placed at
 * coordinates remapped for that angle. The page is centered on a bitmap printWidth*8 dots wide,
 * split into bands of at most 2048 bytes and binarized. Each call overwrites the static
 * verticalScale, and on success it recycles the template's background and sets it to null.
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
 * 适用C18的点阵数据生产
 */
public class CreateC18DotArray {

    //垂直偏移因子
    public static float verticalScale = 0.87684727f;


    /**
     * volatile is required for the double-checked locking below, so that no thread can see a
     * partly constructed instance.
     */
    private static volatile CreateC18DotArray instance;
    public static CreateC18DotArray getInstance() {
        if (instance == null) { // 第一次检查，避免不必要的同步
            synchronized (CreateC18DotArray.class) { // 确保线程安全
                if (instance == null) { // 第二次检查，确保只有一个实例被创建
                    instance = new CreateC18DotArray(); // 创建单例
                }
            }
        }
        return instance; // 返回单例实例
    }

    /**
     * 获取指定位图的16进制点阵数据
     * @param mParam      模板对象
     * @param desWidth    生成点阵数据的位图 目标宽度
     * @param desHeight   生成点阵数据的位图 目标高度
     * @param printOffset  打印纸旋转方向 0,1,2,3（每级90度）
     * @param scale        页面缩放比
     * @param verticalScale 垂直偏移因子
     * @param printWidth   打印宽度（字节数）
     * @return 点阵数据列表，异常时返回null
     */
    public ArrayList<ixvodorPrinterByteArrayHelper> getDotArrayFromPixelsForC18(ixvodorPrinterLabelParamHelper mParam, int desWidth, int desHeight, int printOffset, float scale, float verticalScale, int printWidth) {
        // The parameter hides the static field, so the method body uses the argument, while this
        // line makes the value persist in the static field for later readers.
        if (CreateC18DotArray.verticalScale != verticalScale) CreateC18DotArray.verticalScale = verticalScale;
        ArrayList<ixvodorPrinterByteArrayHelper> labelLDArray = new ArrayList<>();
        Bitmap mBitmap;
        //处理模板内容 模板本身，处理后的数据需要生成点阵发送到打印机

        try {
            ArrayList<Bitmap> dotArrayResult = new ArrayList<>();
            // printWidth is a byte count and each byte holds 8 dots, so 48 bytes allow 384 dots.
            int printWidthDots = printWidth * 8;
            int pAdjusWidth;
            int pAdjusHeight;
            // For 90 or 270 degree paper the page is turned, so its width takes verticalScale and
            // its height takes scale; its height becomes the printed width and is clamped to the
            // head width.
            if (printOffset == 1 || printOffset == 3) {
                pAdjusWidth = ixvodorPrinterManager.getInstance().MathFloat(desWidth * verticalScale);
                pAdjusHeight = ixvodorPrinterManager.getInstance().MathFloat(desHeight * scale);
                if (pAdjusHeight > printWidthDots) pAdjusHeight = printWidthDots;
            } else {
                pAdjusWidth = ixvodorPrinterManager.getInstance().MathFloat(desWidth * scale);
                pAdjusHeight = ixvodorPrinterManager.getInstance().MathFloat(desHeight * verticalScale);
                if (pAdjusWidth > printWidthDots) pAdjusWidth = printWidthDots;
            }

            //创建绘制过滤器，开启抗锯齿与位图过滤
            PaintFlagsDrawFilter paintFlags = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

            //创建画布并处理模板响应比率与旋转角度
            //matrix一直在背景的正中心进行选择 然后在调用CreateBitmap重新绘制回Bitmap  锚点会发生变化
            Bitmap bitmap;
            if (mParam.getBackground() != null) {
                // Stretches the background to exactly the adjusted page size so that block
                // coordinates map onto it one to one.
                bitmap = Bitmap.createScaledBitmap(mParam.getBackground(), pAdjusWidth, pAdjusHeight, true);
            } else {
                bitmap = Bitmap.createBitmap(pAdjusWidth, pAdjusHeight, Bitmap.Config.ARGB_8888);
            }
            Matrix mMatrix = new Matrix();
            float rotateAngle = printOffset * 90;//打印纸旋转的角度
            // Rotating about the center through createBitmap yields a bitmap that bounds the
            // rotated image, so for 90 and 270 the page comes back pAdjusHeight wide and
            // pAdjusWidth high.
            mMatrix.setRotate(rotateAngle, bitmap.getWidth() / 2, bitmap.getHeight() / 2);
            mBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), mMatrix, true);//由当前画布生成的图像

            // A Canvas can only draw into a mutable bitmap, so an immutable result from
            // createBitmap is copied first.
            if (!mBitmap.isMutable()) mBitmap = mBitmap.copy(Bitmap.Config.ARGB_8888, true);
            Canvas mCanvas = new Canvas(mBitmap);
            //如果没有背景图，填充为白色背景
            if (mParam.getBackground() == null) {
                mCanvas.drawColor(Color.WHITE);
            } else {
                // drawColor uses SRC_OVER, so drawing transparent leaves the background pixels
                // unchanged.
                mCanvas.drawColor(Color.TRANSPARENT);
            }
            // The filter applies to later drawBitmap calls on the page, so placed blocks are
            // filtered and anti-aliased.
            mCanvas.setDrawFilter(paintFlags);

            //画入模板的各类元素
            for (int i = 0; i < mParam.getBlockParamList().size(); i++) {

                ixvodorPrinterBlockParamHelper param = mParam.getBlockParamList().get(i);
                Paint blockPaint = param.getPaint();

                // Java's % keeps the sign, so 450 becomes 90 but -90 stays -90.
                float mRotate = param.getRotation() % 360;
                float blockWidth = param.getWidth();
                float blockHeight = param.getHeight();
                float blockLeft = param.getLeft();
                float blockTop = param.getTop();

                // A text block is widened to its widest line as measured with the block's own
                // paint, so iBWidth below is not the template width for text; a null line list
                // skips the block entirely.
                if (param.getViewType() == ixvodorPrinterBlockParamHelper.ViewTypeEnum.text) {
                    String[] textParamList = param.getBlockTextParamList();
                    if (textParamList == null) continue;
                    for (String text : textParamList) {
                        float textWidth = blockPaint.measureText(text);
                        if (textWidth > blockWidth) blockWidth = textWidth;
                    }
                }

                //赋值Bitmap
                int iBWidth = ixvodorPrinterManager.getInstance().MathFloat(blockWidth);
                // iBWidth and iBHeight stay in unscaled template units; the canvas scale below
                // maps them onto the scaled block bitmap.
                int iBHeight = ixvodorPrinterManager.getInstance().MathFloat(blockHeight);

                //赋值Bitmap的位置
                int iLeft = ixvodorPrinterManager.getInstance().MathFloat(blockLeft);
                int iTop = ixvodorPrinterManager.getInstance().MathFloat(blockTop);

                //根据指令旋转角度，缩放块的位置

                if (printOffset == 1 || printOffset == 3) {
                    // Positions use the same axis swap as the page size, so they land in the
                    // page's unrotated frame.
                    iLeft = ixvodorPrinterManager.getInstance().MathFloat(iLeft * verticalScale);
                    iTop = ixvodorPrinterManager.getInstance().MathFloat(iTop * scale);
                } else {
                    iLeft = ixvodorPrinterManager.getInstance().MathFloat(iLeft * scale);
                    iTop = ixvodorPrinterManager.getInstance().MathFloat(iTop * verticalScale);
                }

                // The block's axis choice depends on its final orientation; for example paper 90
                // plus block 180 gives 270, so the width takes verticalScale.
                float outRotate = (rotateAngle + mRotate) % 360.0f;
                int newPBWidth, newPBHeight;
                if (outRotate == 90 || outRotate == 270) {
                    newPBWidth = ixvodorPrinterManager.getInstance().MathFloat(iBWidth * verticalScale);
                    newPBHeight = ixvodorPrinterManager.getInstance().MathFloat(iBHeight * scale);
                } else {
                    newPBWidth = ixvodorPrinterManager.getInstance().MathFloat(iBWidth * scale);
                    newPBHeight = ixvodorPrinterManager.getInstance().MathFloat(iBHeight * verticalScale);
                }

                //过滤异常的块
                if (newPBWidth <= 0) continue;
                if (newPBHeight <= 0) continue;

                Bitmap pBitmap = Bitmap.createBitmap(newPBWidth, newPBHeight, Bitmap.Config.ARGB_8888);
                Canvas pCanvas = new Canvas(pBitmap);
                pCanvas.drawColor(Color.TRANSPARENT);

                //按块最终的朝向缩放画布
                if (outRotate == 90 || outRotate == 270) {
                    // Scaling the canvas lets the drawing code below use unscaled template
                    // coordinates while filling the scaled block bitmap.
                    pCanvas.scale(verticalScale, scale);
                } else {
                    pCanvas.scale(scale, verticalScale);
                }

                //处理重写内容至Bitmap
                if (param.getViewType() != ixvodorPrinterBlockParamHelper.ViewTypeEnum.text)
                    pCanvas.setDrawFilter(paintFlags);
                if (param.getViewType() == ixvodorPrinterBlockParamHelper.ViewTypeEnum.text) {
                    try {
                        // This continue moves to the next block, not the next line.
                        if (param.getBlockTextParamList() == null) continue;
                        //重写文本内容
                        blockPaint.setAntiAlias(false);//关闭防锯齿
                        blockPaint.setDither(false); //关闭抖动
                        Paint.FontMetrics fontMetrics = blockPaint.getFontMetrics();
                        float fontHeight = fontMetrics.descent - fontMetrics.ascent + fontMetrics.leading;
                        // The line count is the block height divided by one font line, clamped to
                        // between 1 and the number of text entries; with height 60 and font height
                        // 19.5 it gives 3, or 2 if only two entries exist.
                        int lineCount = Math.round(iBHeight / fontHeight);
                        if (lineCount < 1) lineCount = 1;
                        if (lineCount > param.getBlockTextParamList().length) lineCount = param.getBlockTextParamList().length;
                        // Integer division, so 60 over 3 gives a 20-pixel slot per line.
                        int lineH = iBHeight / lineCount;//获取每一行的高度

                        Rect fontRect = new Rect(0, 0, iBWidth, lineH);
                        // Centers the glyph box from metrics top to bottom in one slot; with lineH
                        // 30, top -18 and bottom 5 the baseline is (30 - 5 - 18) / 2 + 18 = 21.5.
                        float baseline = fontRect.top + (fontRect.bottom - fontRect.top - fontMetrics.bottom + fontMetrics.top) / 2 - fontMetrics.top;

                        // originX is the x passed to drawText, and it carries over between lines;
                        // CENTER and RIGHT set it, any other alignment leaves 0.
                        float originX = 0;

                        // baseline plus interval equals one slot height, so each next line is
                        // drawn exactly lineH lower, for example at 21.5 and then 51.5.
                        float interval = fontRect.height() - baseline;
                        float offsetY = baseline;

                        for (int j = 0; j < lineCount; j++) {
                            String mText = param.getBlockTextParamList()[j];
                            // A null entry draws nothing, and because the continue comes before
                            // the offset update it takes up no slot.
                            if (mText == null) continue;//本行为空字符
                            switch (param.getPaintTextAlign()) {
                                case CENTER:
                                    originX = iBWidth / 2;
                                    break;
                                case RIGHT:
                                    originX = iBWidth;
                                    break;
                            }
                            pCanvas.drawText(mText, originX, offsetY, blockPaint);
                            offsetY += baseline + interval;
                        }
                    } catch (Exception e) {
                        System.out.println("重写文本至图片异常，原因：" + e.toString());
                    }
                }

                //线，线框处理
                if (param.getViewType().toString().endsWith("line")) {
                    try {
                        Paint linePaint = new Paint();
                        linePaint.setStrokeWidth(param.getLineWidth());
                        linePaint.setAntiAlias(true); //设置这个属性，使得图像的边缘十分的平滑
                        linePaint.setStyle(Paint.Style.STROKE);
                        // A stroke is centered on its path, so insetting by half the line width
                        // keeps the stroke inside the block bitmap.
                        float halfLineWidth = param.getLineWidth() / 2.0f;

                        Path linePath = new Path();
                        if (param.getViewType() == ixvodorPrinterBlockParamHelper.ViewTypeEnum.rectangle_line) {
                            int rectRight = ixvodorPrinterManager.getInstance().MathFloat(blockWidth - halfLineWidth);
                            // Works out to blockHeight minus half the line width, the bottom edge
                            // inset like the right edge.
                            int rectBottom = ixvodorPrinterManager.getInstance().MathFloat(blockHeight + halfLineWidth - halfLineWidth * 2);
                            linePath.moveTo(0, halfLineWidth);
                            linePath.lineTo(rectRight, halfLineWidth);
                            linePath.lineTo(rectRight, rectBottom);
                            linePath.lineTo(halfLineWidth, rectBottom);
                            linePath.lineTo(halfLineWidth, halfLineWidth);
                        } else {
                            // Any line type other than rectangle_line is drawn as a horizontal
                            // stroke across the full block width, near the top.
                            linePath.moveTo(0, halfLineWidth);
                            linePath.lineTo(iBWidth, halfLineWidth);
                        }
                        pCanvas.drawPath(linePath, linePaint);

                    } catch (Exception e) {
                        System.out.println("重绘线、线框至图片异常，原因：" + e.toString());
                    }
                }

                //图片处理
                if (param.getViewType() == ixvodorPrinterBlockParamHelper.ViewTypeEnum.image) {
                    Paint imagePaint = new Paint();
                    imagePaint.setStrokeWidth(1);
                    imagePaint.setAntiAlias(true);
                    imagePaint.setStyle(Paint.Style.FILL);

                    Bitmap imageBitmap;
                    if (param.getBitmap() == null) continue;
                    // Draws from a copy, so recycling it in the finally block leaves the block's
                    // own bitmap intact.
                    imageBitmap = param.getBitmap().copy(Bitmap.Config.ARGB_8888, true);
                    if (imageBitmap == null) continue;

                    boolean isDraw = false;
                    try {
                        Matrix matrix = new Matrix();
                        // The image is shrunk by its display multiple and then centered; with a
                        // block 100 wide, an image 300 wide and a multiple of 2 it becomes 150
                        // wide, mx is -25, and equal parts are cut off on each side.
                        matrix.postScale(1.0f / param.getImageScaleMultiple(), 1.0f / param.getImageScaleMultiple()); //先缩放图片大小，因为图片显示缩放了
                        float mx = (iBWidth - (imageBitmap.getWidth() / param.getImageScaleMultiple())) / 2f;
                        float my = (iBHeight - (imageBitmap.getHeight() / param.getImageScaleMultiple())) / 2f;
                        matrix.postTranslate(mx, my);
                        pCanvas.drawBitmap(imageBitmap, matrix, imagePaint);
                        matrix.postTranslate(-mx, -my);
                        isDraw = true;
                    } catch (Exception e) {
                        System.out.println("重写图像至图片异常，原因：" + e.toString());
                    } finally {
                        //回收图片
                        if (!imageBitmap.isRecycled()) imageBitmap.recycle();
                    }

                    // A failed image draw drops the block instead of placing an empty bitmap.
                    if (!isDraw) continue;
                }

                //根据模板设置，旋转块的角度
                Matrix pMatrix = new Matrix();
                // Turning by the block's own angle; for angles that are not right angles
                // createBitmap returns a larger bounding bitmap, and the clipping below uses its
                // new size.
                pMatrix.setRotate(mRotate, pBitmap.getWidth() / 2, pBitmap.getHeight() / 2);//以位图的中点为轴
                pBitmap = Bitmap.createBitmap(pBitmap, 0, 0, pBitmap.getWidth(), pBitmap.getHeight(), pMatrix, true); //根据旋转角度生成位图

                //常规模板上进行依次画入块操作

                Rect mRect = new Rect(0, 0, pAdjusWidth, pAdjusHeight);
                // Both rectangles are in the page's unrotated frame, pAdjusWidth by pAdjusHeight,
                // before the paper rotation is applied.
                Rect pBRect = new Rect(iLeft, iTop, iLeft + pBitmap.getWidth(), iTop + pBitmap.getHeight());//画入位置矩形

                // An empty result means the block lies fully off the page and is skipped.
                Rect newPBRect = getNewBlockRect(mRect, pBRect);

                if (newPBRect.isEmpty()) {
                    if (!pBitmap.isRecycled()) pBitmap.recycle();
                    continue;
                }

                // Crops at the offset of the visible part within the block; with iLeft -10 and
                // block width 50 the crop starts at x 10 and is 40 wide.
                Bitmap clippedBitmap = Bitmap.createBitmap(pBitmap, newPBRect.left - iLeft, newPBRect.top - iTop, newPBRect.width(), newPBRect.height(),null, true); //根据矩形大小生成位图

                if (pBitmap != null && !pBitmap.isRecycled()) pBitmap.recycle();//回收pBitmap

                //按打印纸旋转角度旋转块
                Matrix paperMatrix = new Matrix();
                // The page was already turned by the paper angle, so each block must be turned by
                // the same angle before it is placed.
                paperMatrix.setRotate(rotateAngle, clippedBitmap.getWidth() / 2, clippedBitmap.getHeight() / 2);
                clippedBitmap = Bitmap.createBitmap(clippedBitmap, 0, 0, clippedBitmap.getWidth(), clippedBitmap.getHeight(), paperMatrix, true);

                //根据旋转因子，调整画布位置
                int[] rotate0CoordinatePos = new int[2];
                int[] rotate90CoordinatePos = new int[2];
                int[] rotate180CoordinatePos = new int[2];
                int[] rotate270CoordinatePos = new int[2];
                // The unrotated top-left, clamped at 0, is remapped into the turned page; at 90
                // degrees x is pageHeight - top - blockHeight, so with height 300, top 20 and
                // block height 50 x is 230, while y is the left edge.
                rotate0CoordinatePos[0] = iLeft < 0 ? 0 : iLeft;
                rotate0CoordinatePos[1] = iTop < 0 ? 0 : iTop;
                rotate90CoordinatePos[0] = pAdjusHeight - (iTop < 0 ? 0 : iTop) - newPBRect.height();
                rotate90CoordinatePos[1] = iLeft < 0 ? 0 : iLeft;
                rotate180CoordinatePos[0] = pAdjusWidth - (iLeft < 0 ? 0 : iLeft) - newPBRect.width();
                rotate180CoordinatePos[1] = pAdjusHeight - (iTop < 0 ? 0 : iTop) - newPBRect.height();
                rotate270CoordinatePos[0] = iTop < 0 ? 0 : iTop;
                rotate270CoordinatePos[1] = pAdjusWidth - (iLeft < 0 ? 0 : iLeft) - newPBRect.width();
                Point mPoint = new Point(0, 0);
                switch (printOffset) {
                    case 1:
                        mPoint.x = rotate90CoordinatePos[0];
                        mPoint.y = rotate90CoordinatePos[1];
                        break;
                    case 2:
                        mPoint.x = rotate180CoordinatePos[0];
                        mPoint.y = rotate180CoordinatePos[1];
                        break;
                    case 3:
                        mPoint.x = rotate270CoordinatePos[0];
                        mPoint.y = rotate270CoordinatePos[1];
                        break;
                    default:
                        mPoint.x = rotate0CoordinatePos[0];
                        mPoint.y = rotate0CoordinatePos[1];
                        break;
                }

                // Negative results, which happen when a block is taller or wider than the space
                // left, are pinned to the page edge.
                if (mPoint.x < 0) mPoint.x = 0;
                if (mPoint.y < 0) mPoint.y = 0;

                mCanvas.drawBitmap(clippedBitmap, mPoint.x, mPoint.y, null); //在点起始处，画入模板

                //回收clippedBitmap
                if (!clippedBitmap.isRecycled()) clippedBitmap.recycle();
            }

            //扩充图片至C18的可打印宽度，居中放置
            Bitmap limitBitmap = Bitmap.createBitmap(printWidthDots, mBitmap.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas limitCanvas = new Canvas(limitBitmap);
            limitCanvas.drawColor(Color.TRANSPARENT);
            limitCanvas.setDrawFilter(paintFlags);
            int padX = limitBitmap.getWidth() - mBitmap.getWidth();
            limitCanvas.drawBitmap(mBitmap, (padX < 0) ? 0 : padX / 2, 0, null);

            //回收mBitmap
            if (mBitmap != null && !mBitmap.isRecycled()) mBitmap.recycle();

            //添加回dotArrayResult
            dotArrayResult.add(limitBitmap);

            //旋转90或270度时，高度上限取旋转前的宽度
            if (printOffset == 1 || printOffset == 3) pAdjusHeight = pAdjusWidth;

            //处理dotArrayResult Bitmap对象，组装点阵数组返回wewinPrinterByteArrayHelper
            for (int i = 0; i < dotArrayResult.size(); i++) {
                mBitmap = dotArrayResult.get(i);
                // Each page bitmap is passed to the manager's saveDebugImage before it is encoded.
                ixvodorPrinterManager.getInstance().saveDebugImage(mBitmap);

                int outWidth = 0;
                int outHeight = 0;
                if (mBitmap.getWidth() > printWidthDots) {
                    outWidth = printWidthDots;
                } else {
                    outWidth = mBitmap.getWidth();
                }
                if (mBitmap.getHeight() > pAdjusHeight) {
                    outHeight = pAdjusHeight;
                } else {
                    outHeight = mBitmap.getHeight();
                }

                //获取字节点阵数组
                int bytePerRowNew = outWidth / 8;
                if ((outWidth % 8) > 0) bytePerRowNew = bytePerRowNew + 1;
                // Rows per band are chosen so a band holds at most 2048 bytes; 48 bytes per row
                // gives 42 rows, and a 100-row page splits into bands of 42, 42 and 16.
                int stepLength = 2048 / bytePerRowNew;
                int breakLineCount = outHeight / stepLength;
                if ((outHeight % stepLength) > 0) breakLineCount = breakLineCount + 1;

                //按每块不超过2048字节切割
                for (int b = 0; b < breakLineCount; b++) {
                    int btHeight = stepLength;//默认高度
                    if (b == breakLineCount - 1) {//如果是最后一张图片
                        btHeight = outHeight - b * stepLength;
                    }

                    // Crops one band in page coordinates; its top, b times stepLength, is also
                    // stored in the helper below.
                    Bitmap btBitmap = Bitmap.createBitmap(mBitmap, 0, b * stepLength, outWidth, btHeight);

                    byte[] results = new byte[bytePerRowNew * btHeight];
                    int[] pixels = new int[outWidth * btHeight];
                    btBitmap.getPixels(pixels, 0, outWidth, 0, 0, outWidth, btBitmap.getHeight());
                    //一次存8个value 放进一个 byte
                    int r;

                    for (int row = 0; row < btHeight; row++) {
                        String str = "";
                        for (int col = 0; col < outWidth; col++) {
                            if ((row * outWidth + col) > pixels.length) break;
                            //二值化，保留透明度
                            r = (pixels[row * outWidth + col] & 0x00FF0000) >> 16;
                            int g = (pixels[row * outWidth + col] & 0x0000FF00) >> 8;
                            int b1 = pixels[row * outWidth + col] & 0x000000FF;
                            int grey = (pixels[row * outWidth + col] & 0xFF000000) >> 24;
                            int original_01_color = (r >= 128 ? 255 : 0) << 16 | grey << 24 | (g >= 128 ? 255 : 0) << 8 | (b1 >= 128 ? 255 : 0);

                            // Only pixels that threshold to fully transparent black or fully
                            // opaque white print as 0; opaque black, or white with partial alpha,
                            // prints as 1.
                            if (original_01_color == 0x00000000 || original_01_color == -1) {
                                str = str + "0";
                            } else {
                                str = str + "1";
                            }

                            // Pads the last partial byte of a row on the right, so the four pixels
                            // 1011 become 10110000.
                            if ((col == outWidth - 1) && (str.length() < 8)) {
                                int cl = 8 - str.length();
                                for (int c = 0; c < cl; c++) {
                                    str = str + "0";
                                }
                            }

                            if (str.length() == 8) {
                                // The first pixel in the string becomes the most significant bit.
                                int byteValue = Integer.parseInt(str, 2);
                                // This works out to col / 8, the byte within the row. For
                                // example, col 15 gives ((22 / 8 * 8 + 1) / 8) - 1 = 1, and a
                                // final partial pixel 19 gives byte 2.
                                int byteIndex = (((col + 7) / 8 * 8 + 1) / 8) - 1;
                                // The row offset puts each row's bytes in order in the band
                                // buffer.
                                byteIndex = byteIndex + bytePerRowNew * row;

                                // The cast keeps the low 8 bits, so 200 is stored as the byte -56.
                                results[byteIndex] = (byte) (byteValue & 0xFF);//注意越界强转

                                // At each odd index the byte is swapped with the one before it, so
                                // byte pairs are stored in reverse order; pairing follows the
                                // index in the whole band, so with an odd byte count per row a
                                // pair spans two rows.
                                if ((byteIndex + 1) % 2 == 0) {//每两个字节交换顺序
                                    byte tmpByte = results[byteIndex - 1];
                                    results[byteIndex - 1] = results[byteIndex];
                                    results[byteIndex] = tmpByte;
                                }
                                str = "";
                            }
                        }
                    }

                    // Each helper describes one band: the full band width, its own height, left
                    // always 0 and top at its row offset within the page.
                    ixvodorPrinterByteArrayHelper bytearrayHelper = new ixvodorPrinterByteArrayHelper();
                    bytearrayHelper.setWidth(outWidth);
                    bytearrayHelper.setHeight(btHeight);
                    bytearrayHelper.setLeft(0);
                    bytearrayHelper.setTop(b * stepLength);
                    //压缩数据
                    byte[] compressData = LZOUtil.lzo1xCompress(results);
                    bytearrayHelper.setByteArray(compressData);
                    labelLDArray.add(bytearrayHelper);

                    if (btBitmap != null && !btBitmap.isRecycled()) btBitmap.recycle();
                }

                // mBitmap here is limitBitmap, so the later limitBitmap check sees it as already
                // recycled and does nothing more.
                if (mBitmap != null && !mBitmap.isRecycled()) mBitmap.recycle();//回收mBitmap

            }
            dotArrayResult.clear();

            //入参的模板和背景图清理
            if (mParam.getBackground() != null && !mParam.getBackground().isRecycled()) {
                // The background is recycled and the template's reference set to null, so after a
                // successful call the template no longer has a background.
                mParam.getBackground().recycle();
                mParam.setBackground(null);
            }

            //limitBitmap清理回收
            if (limitBitmap != null && !limitBitmap.isRecycled()) limitBitmap.recycle();

        } catch (Exception e) {
            // Any failure discards every band built so far and the caller receives null instead of
            // a partial list.
            System.out.println("生成块点阵内容异常，原因：" + e.toString());
            return null;
        }

        return labelLDArray;
    }

    /**
     * 根据模板尺寸，获取新画入块位图在模板中的实际显示位置
     *
     * @param template 重心在画布中心的模板
     * @param rect     重心已经计算在位置上的新矩形区域
     * @return 两者的相交区域，无交集时为空矩形
     */
    private Rect getNewBlockRect(Rect template, Rect rect) {
        // setIntersect leaves the rectangle unchanged when there is no overlap, so empty input and
        // no overlap both return the empty rectangle (0, 0, 0, 0).
        Rect resultRect = new Rect(0, 0, 0, 0);
        try {
            if (template.isEmpty()) return resultRect;
            if (rect.isEmpty()) return resultRect;
            resultRect.setIntersect(template, rect);
        } catch (Exception error) {
            System.out.println("获取块在模板中的区域异常，原因：" + error.getMessage());
        }
        return resultRect;
    }
}
