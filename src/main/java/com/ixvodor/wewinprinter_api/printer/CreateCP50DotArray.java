/*
 * Renders a label template (an optional background plus text, line, frame and image blocks) into a
 * monochrome dot image for a printer and returns it as LZO-compressed bands. The public method
 * sizes a canvas from the template and the two scales, then turns it by direction quarter turns.
 * Each block is drawn into its own bitmap, turned by its own angle, clipped to the canvas with
 * getNewBlockRect, turned by the same quarter turns and pasted at the matching corner. The
 * finished canvas is then centered or center-cropped to the byte width, cut into horizontal bands,
 * packed one bit per dot and compressed. Any exception makes the method return null.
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
 * <b>功能描述:</b> CP50 点阵生成类 <br>
 */
public class CreateCP50DotArray {
    /**
     * Volatile so that the double-checked locking in getInstance never hands another thread a
     * reference to a half-built instance.
     */
    private volatile static CreateCP50DotArray instance = null;
    /**
     * Holds the vertical scale of the latest call to getDotArrayFromPixelsForCP50; inside that
     * method the parameter of the same name hides this field, so all drawing uses the parameter.
     */
    public static float verticalScale = 1.4778326F;

    /**
     * 单例模式
     *
     */
    public static CreateCP50DotArray getInstance() {
        // The first null check skips the lock once the instance exists; the second, inside the
        // lock, keeps two threads that both saw null from each creating one.
        if (instance == null) {
            synchronized (CreateCP50DotArray.class) {
                if (instance == null) {
                    instance = new CreateCP50DotArray();
                }
            }
        }
        return instance;
    }

    /**
     * 根据模板布局生成点阵内容数组
     *
     * @param currentTemplateModule 模板参数
     * @param originalX             --模板内容宽度
     * @param originalY             --模板内容高度
     * @param direction             --打印方向，取值0、1、2、3
     * @param horizontalScale       ---原始点阵图处理的水平缩放倍数(无缩放为 1.0 )
     * @param verticalScale         ---原始点阵图处理的垂直缩放倍数(无缩放为 1.0 )
     * @param byteLimitCount        --一行点阵占用的字节宽度
     * @return 最终生成的打印点阵数组内容，异常时返回 null
     */
    public ArrayList<ixvodorPrinterByteArrayHelper> getDotArrayFromPixelsForCP50(ixvodorPrinterLabelParamHelper currentTemplateModule, int originalX, int originalY, int direction, float horizontalScale, float verticalScale, int byteLimitCount) {
        // Only records the value for outside readers; every use of verticalScale below in this
        // method reads the parameter.
        CreateCP50DotArray.verticalScale = verticalScale;
        ArrayList<ixvodorPrinterByteArrayHelper> mainDotArray = new ArrayList<ixvodorPrinterByteArrayHelper>();//生成的打印点阵数组
        ArrayList<Bitmap> blockBitmapList = new ArrayList<Bitmap>();//生成完成后的区块位图
        try {
            //生成点阵图所需变量
            Bitmap backgroundBitmap;//画布背景图片
            int writeWidth = 0;//重绘后图像宽
            int writeHeight = 0;//重绘后图像高
            // Print width in dots, e.g. 48 bytes per row gives 384 dots.
            int limitWith = byteLimitCount * 8;//裁剪后图像的有效宽度
            int limitHeight = 0;

            //先确认原始的文本内容图、底图的绘制画布的宽、高
            // Directions 0 and 2 keep the template's axes. For 1 and 3 the content is turned a
            // quarter turn, so the template width takes the vertical scale and the height the
            // horizontal one.
            if (direction != 1 && direction != 3) {
                writeWidth = ixvodorPrinterManager.getInstance().MathFloat(originalX * horizontalScale);
                writeHeight = ixvodorPrinterManager.getInstance().MathFloat(originalY * verticalScale);
                // originalX is reused as the horizontal offset that centers narrow content: 384
                // dots wide and 300 drawn gives (384 - 300) / 2 = 42; wider content gets 0 and is
                // center-cropped near the end.
                originalX = limitWith > writeWidth ? (limitWith - writeWidth) / 2 : 0;//原始内容图的X起点偏移量
                originalY = 0;
                limitHeight = writeHeight;
            } else {
                writeWidth = ixvodorPrinterManager.getInstance().MathFloat(originalX * verticalScale);
                writeHeight = ixvodorPrinterManager.getInstance().MathFloat(originalY * horizontalScale);
                // After a quarter turn the canvas height becomes the printed width, so centering
                // uses writeHeight, and the band limit uses writeWidth.
                originalX = limitWith > writeHeight ? (limitWith - writeHeight) / 2 : 0;//原始内容图的X起点偏移量
                originalY = 0;
                limitHeight = writeWidth;//旋转后画布的高度
            }
            // Saved because writeWidth and writeHeight are reused for every block below, while
            // block clipping needs the unturned canvas size.
            int canvasWidth = writeWidth;//旋转前画布的宽
            int canvasHeight = writeHeight;//旋转前画布的高
            //抗锯齿
            PaintFlagsDrawFilter drawAntialias = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
            //初始化绘制画布
            if (currentTemplateModule.getBackground() != null) {
                backgroundBitmap = Bitmap.createScaledBitmap(currentTemplateModule.getBackground(), writeWidth, writeHeight, true);
            } else {
                backgroundBitmap = Bitmap.createBitmap(writeWidth, writeHeight, Bitmap.Config.ARGB_8888);
            }
            // createBitmap with an identity matrix (direction 0) can return this same bitmap, so
            // it must be mutable before a Canvas is made on it.
            if (!backgroundBitmap.isMutable()) backgroundBitmap = backgroundBitmap.copy(Bitmap.Config.ARGB_8888, true);
            Matrix matrix = new Matrix();
            // Turning about the center and letting createBitmap fit the bounds swaps the sides for
            // directions 1 and 3, e.g. 300x200 becomes 200x300.
            matrix.setRotate(direction * 90, backgroundBitmap.getWidth() / 2, backgroundBitmap.getHeight() / 2);
            //此时创建出来的 bitmap 为旋转 direction*90 度后的图片
            final Bitmap mapLastBitmap = Bitmap.createBitmap(backgroundBitmap, 0, 0, backgroundBitmap.getWidth(), backgroundBitmap.getHeight(), matrix, true);
            Canvas mCanvas = new Canvas(mapLastBitmap);//画布
            //底板为空时，绘制白色
            if (currentTemplateModule.getBackground() == null) {
                // A blank canvas is filled white so unused area packs to 0 bits; a transparent
                // fill in the default blend mode leaves a background image untouched.
                mCanvas.drawColor(Color.WHITE);
            } else {
                mCanvas.drawColor(Color.TRANSPARENT);
            }
            mCanvas.setDrawFilter(drawAntialias);//重绘后，开启抗锯齿

            //重绘背景图后，将每个块需要绘制的块转成位图
            for (int h = 0; h < currentTemplateModule.getBlockParamList().size(); h++) {//将所有的图都画好后, 导出成bitmap
                ixvodorPrinterBlockParamHelper blockModule = currentTemplateModule.getBlockParamList().get(h);
                Paint mPaint = blockModule.getPaint();//画笔
                // Keeps the angle between -360 and 360, e.g. 450 becomes 90; a negative angle
                // stays negative.
                float blockRotation = blockModule.getRotation() % 360;//区块模型的旋转角度
                float blockModuleWidth = blockModule.getWidth(); //块的宽
                float blockModuleHeight = blockModule.getHeight(); //块的高
                float blockModuleLeft = blockModule.getLeft(); //块的X轴起点
                float blockModuleTop = blockModule.getTop(); //块的Y轴起点

                // Widens a text block to its widest line so no line is cut off by the block
                // bitmap; a text block with no line list is skipped entirely.
                if (blockModule.getViewType() == ixvodorPrinterBlockParamHelper.ViewTypeEnum.text) {//文本块以最宽的文本行宽度作为块宽
                    String[] textParamList = blockModule.getBlockTextParamList();
                    if (textParamList == null) {
                        continue;
                    }
                    for (String text : textParamList) {
                        float tempWidth = mPaint.measureText(text);
                        if (tempWidth > blockModuleWidth) {
                            blockModuleWidth = tempWidth;
                        }
                    }
                }
                int blockLimitWidth = ixvodorPrinterManager.getInstance().MathFloat(blockModuleWidth);//截取后的区块模型的最终像素宽度
                int blockLimitHeight = ixvodorPrinterManager.getInstance().MathFloat(blockModuleHeight);//截取后的区块模型的最终像素高度

                int blockLimitLeft = ixvodorPrinterManager.getInstance().MathFloat(blockModuleLeft);//区块模型在画布模板中的起始X轴坐标
                int blockLimitTop = ixvodorPrinterManager.getInstance().MathFloat(blockModuleTop);//区块模型在画布模板中的起始Y轴坐标
                int originalBlockLeft = blockLimitLeft;//备份裁剪前区块模型在画布模板中的起始X轴坐标
                int originalBlockTop = blockLimitTop;//备份裁剪前区块模型在画布模板中的起始Y轴坐标
                // Block positions are scaled with the same axis swap used for the canvas, so they
                // stay in the scaled, unturned canvas space.
                if (direction == 1 || direction == 3) {//根据模板旋转角度来确认起始坐标偏移量
                    blockLimitLeft = ixvodorPrinterManager.getInstance().MathFloat(originalBlockLeft * verticalScale);
                    blockLimitTop = ixvodorPrinterManager.getInstance().MathFloat(originalBlockTop * horizontalScale);
                } else {
                    blockLimitLeft = ixvodorPrinterManager.getInstance().MathFloat(originalBlockLeft * horizontalScale);
                    blockLimitTop = ixvodorPrinterManager.getInstance().MathFloat(originalBlockTop * verticalScale);
                }

                // Combined angle decides the scale swap, e.g. direction 1 with a 180 degree block
                // gives 270 and swaps; only exactly 90 or 270 swap.
                float totalRotation = (direction * 90 + blockRotation) % 360;
                if (totalRotation == 90f || totalRotation == 270f) {
                    writeWidth = ixvodorPrinterManager.getInstance().MathFloat(blockLimitWidth * verticalScale);
                    writeHeight = ixvodorPrinterManager.getInstance().MathFloat(blockLimitHeight * horizontalScale);
                } else {
                    writeWidth = ixvodorPrinterManager.getInstance().MathFloat(blockLimitWidth * horizontalScale);
                    writeHeight = ixvodorPrinterManager.getInstance().MathFloat(blockLimitHeight * verticalScale);
                }
                // Bitmap.createBitmap throws for a size of zero or less, which would end the whole
                // label through the outer catch, so such blocks are skipped.
                if (writeWidth <= 0) {
                    continue;
                }
                if (writeHeight <= 0) {
                    continue;
                }
                //创建区块所需绘制画布
                Bitmap mLastBitmap = Bitmap.createBitmap(writeWidth, writeHeight, Bitmap.Config.ARGB_8888);
                Canvas textCanvas = new Canvas(mLastBitmap);
                textCanvas.drawColor(Color.TRANSPARENT);
                // The canvas scale lets block content be drawn in template units while filling a
                // bitmap sized in scaled units.
                if (totalRotation == 90f || totalRotation == 270f) {
                    textCanvas.scale(verticalScale, horizontalScale);//画布进行缩放
                } else {
                    textCanvas.scale(horizontalScale, verticalScale);//画布进行缩放
                }
                // Text keeps filtering off here and turns anti-aliasing and dither off below, so
                // glyph edges stay hard pixels for the 1-bit pass.
                if (blockModule.getViewType() != ixvodorPrinterBlockParamHelper.ViewTypeEnum.text) {
                    textCanvas.setDrawFilter(drawAntialias);//重绘后，开启抗锯齿
                }

                boolean isDraw = true;//是否成功进行了内容绘制
                if (blockModule.getViewType() == ixvodorPrinterBlockParamHelper.ViewTypeEnum.text) {
                    //文本重绘
                    try {
                        String[] textParamList = blockModule.getBlockTextParamList();
                        if (textParamList != null) {
                            mPaint.setAntiAlias(false);
                            mPaint.setDither(false);
                            Paint.FontMetrics fm = mPaint.getFontMetrics();
                            // Lines that fit the block height, clamped to at least 1 and at most
                            // the number of strings, e.g. a height of 60 with a 20-unit line
                            // spacing gives 3.
                            int textLine = Math.round(blockLimitHeight / (fm.descent - fm.ascent + fm.leading));
                            if (textLine < 1) {
                                textLine = 1;
                            }
                            if (textLine > blockModule.getBlockTextParamList().length) {
                                textLine = blockModule.getBlockTextParamList().length;
                            }
                            // Integer division, e.g. 60 / 3 = 20 units per line.
                            int lineHeight = blockLimitHeight / textLine;
                            Rect textRect = new Rect(0, 0, blockLimitWidth, lineHeight);
                            Paint naturalTextPaint = mPaint;
                            // Baseline that centers the glyph box in the first line: with
                            // lineHeight 20, metrics top -15 and bottom 5, (20 - 5 - 15) / 2 + 15
                            // = 15.
                            float baseTextY = textRect.top + (textRect.bottom - textRect.top - naturalTextPaint.getFontMetrics().bottom + naturalTextPaint.getFontMetrics().top) / 2 - naturalTextPaint.getFontMetrics().top;
                            // With the numbers above this is 5, so the step at the loop end is
                            // baseTextY + lineDiffHeight = lineHeight and baselines fall at 15,
                            // 35, 55.
                            float lineDiffHeight = textRect.height() - baseTextY;
                            float aimHeight = baseTextY;
                            float dotOffsetX = 0;
                            for (int i = 0; i < textLine; i++) {
                                String text = blockModule.getBlockTextParamList()[i];
                                if (text == null) {
                                    continue;
                                }
                                // Sets the x anchor that drawText reads through the paint's own
                                // alignment: 0, half the block width (integer division) or the
                                // full width.
                                switch (blockModule.getPaintTextAlign()) {
                                    case LEFT://左对齐
                                        dotOffsetX = 0;
                                        break;
                                    case CENTER://居中
                                        dotOffsetX = blockLimitWidth / 2;
                                        break;
                                    case RIGHT://右对齐
                                        dotOffsetX = blockLimitWidth;
                                        break;
                                }
                                textCanvas.drawText(text, dotOffsetX, aimHeight, naturalTextPaint);
                                aimHeight = aimHeight + baseTextY + lineDiffHeight;
                            }
                        }
                    } catch (Exception e) {
                        System.out.println("重写文本至图片异常，原因：" + e.toString());
                        isDraw = false;
                    }
                }
                //重绘线、线框
                if (blockModule.getViewType().toString().endsWith("line")) {
                    try {
                        final Paint linePaint = new Paint();//创建画笔
                        linePaint.setStrokeWidth(blockModule.getLineWidth());
                        linePaint.setAntiAlias(true);
                        linePaint.setStyle(Paint.Style.STROKE);//设置为空心

                        // A stroke is centered on its path, so an inset of half the line width
                        // keeps the outer edge of the stroke inside the bitmap.
                        final float halfLineWidth = blockModule.getLineWidth() / 2;
                        Path linePath = new Path();
                        if (blockModule.getViewType() == ixvodorPrinterBlockParamHelper.ViewTypeEnum.rectangle_line) {//为框时，特殊处理
                            // With width 100, height 50 and line width 4 the open path runs (0,2),
                            // (98,2), (98,48), (2,48), (2,2).
                            int length = ixvodorPrinterManager.getInstance().MathFloat(blockModuleWidth + 0 - halfLineWidth);
                            int height = ixvodorPrinterManager.getInstance().MathFloat(blockModuleHeight + halfLineWidth - halfLineWidth * 2);

                            linePath.moveTo(0, halfLineWidth);
                            linePath.lineTo(length, halfLineWidth);
                            linePath.lineTo(length, height);
                            linePath.lineTo(halfLineWidth + 0, height);
                            linePath.lineTo(halfLineWidth + 0, halfLineWidth);
                        } else {
                            // A plain line is a single stroke along the top edge, as wide as the
                            // block.
                            linePath.moveTo(0, halfLineWidth);
                            linePath.lineTo(blockModuleWidth + 0, halfLineWidth);
                        }
                        textCanvas.drawPath(linePath, linePaint);
                    } catch (Exception e) {
                        System.out.println("重绘线、线框至图片异常，原因：" + e.toString());
                        isDraw = false;
                    }
                }

                //重绘图片
                if (blockModule.getViewType() == ixvodorPrinterBlockParamHelper.ViewTypeEnum.image) {
                    final Paint imagePaint = new Paint();//创建画笔
                    imagePaint.setStrokeWidth(1);
                    imagePaint.setAntiAlias(true);
                    imagePaint.setStyle(Paint.Style.FILL);

                    // An image block with no bitmap, or one whose copy fails, is skipped; the copy
                    // is the one recycled in finally, so the block's own bitmap is left intact.
                    if (blockModule.getBitmap() == null) {
                        continue;
                    }
                    Bitmap imageBitmap = blockModule.getBitmap().copy(Bitmap.Config.ARGB_8888, true);
                    if (imageBitmap == null) {
                        continue;
                    }
                    try {
                        // 创建矩阵，用于调整图片的尺寸和位置
                        Matrix matrix1 = new Matrix();
                        // 按图片缩放倍数还原尺寸
                        float imageScaleMultiple = blockModule.getImageScaleMultiple();
                        // Undoes the image's stored scale and centers it: multiple 2 turns a
                        // 200x100 image into 100x50, placed at ((120 - 100) / 2, (60 - 50) / 2) =
                        // (10, 5) in a 120x60 block.
                        matrix1.postScale(1 / imageScaleMultiple, 1 / imageScaleMultiple);
                        // 计算图片在画布中的居中位置
                        float left = (blockLimitWidth - (imageBitmap.getWidth() / imageScaleMultiple)) / 2;
                        float top = (blockLimitHeight - (imageBitmap.getHeight() / imageScaleMultiple)) / 2;
                        // 设置图片的平移量，实现位置调整
                        matrix1.postTranslate(left, top);
                        // 在Canvas上绘制调整后的图片
                        textCanvas.drawBitmap(imageBitmap, matrix1, imagePaint);
                        // 撤销平移量
                        matrix1.postTranslate(-left, -top);
                    } catch (Exception e) {
                        System.out.println("重写图像至图片异常，原因：" + e.toString());
                        isDraw = false;
                    } finally {
                        if (imageBitmap != null && !imageBitmap.isRecycled()) {
                            imageBitmap.recycle();
                        }
                    }
                    // Only image blocks are dropped after a failed draw; text and line blocks go
                    // on to be placed with whatever was drawn.
                    if (!isDraw) {
                        continue;
                    }
                }

                Matrix blockMatrix = new Matrix();
                // Turns the block about its center; createBitmap grows to the turned bounds, e.g.
                // 100x40 at 90 degrees becomes 40x100.
                blockMatrix.setRotate(blockRotation, mLastBitmap.getWidth() / 2, mLastBitmap.getHeight() / 2);
                //使用block原始绘制方向，获取旋转变化后的信息
                Bitmap rotatedBitmap = Bitmap.createBitmap(mLastBitmap, 0, 0, mLastBitmap.getWidth(), mLastBitmap.getHeight(), blockMatrix, true);
                //最终确认block在canvas画布中绘制的位置
                Rect canvasRect = new Rect(0, 0, canvasWidth, canvasHeight);
                // Block rectangle in the unturned canvas, using the turned size so clipping
                // matches what will be pasted.
                Rect blockDrawRect = new Rect(blockLimitLeft, blockLimitTop, blockLimitLeft + rotatedBitmap.getWidth(), blockLimitTop + rotatedBitmap.getHeight());
                // 调用辅助方法来获取区域
                Rect mergeRect = getNewBlockRect(canvasRect, blockDrawRect);
                //block最终是否需要绘制到canvas上
                if (!mergeRect.isEmpty()) {
                    //求取block需要绘制的部分，生成需要重绘的bitmap对象
                    Bitmap textLastBitmap = Bitmap.createBitmap(rotatedBitmap, mergeRect.left - blockLimitLeft, mergeRect.top - blockLimitTop, mergeRect.width(), mergeRect.height(), null, true);
                    // The crop above keeps only the on-canvas part: a block at left -10 and 50
                    // wide gives a merge left of 0, so the crop starts at x 10 and is 40 wide.
                    if (rotatedBitmap != null && !rotatedBitmap.isRecycled()) {
                        rotatedBitmap.recycle();
                    }

                    //初始化绘制画布
                    matrix = new Matrix();
                    // The clipped piece is turned by the same quarter turns as the whole canvas so
                    // it lands in the same orientation.
                    matrix.setRotate(direction * 90, textLastBitmap.getWidth() / 2, textLastBitmap.getHeight() / 2);
                    //创建新的特征文本图片
                    Bitmap lastBitmap = Bitmap.createBitmap(textLastBitmap, 0, 0, textLastBitmap.getWidth(), textLastBitmap.getHeight(), matrix, true);
                    //获取新重绘的block在打印模板上角的坐标
                    int[] dotLeftRight = {blockLimitLeft < 0 ? 0 : blockLimitLeft, blockLimitTop < 0 ? 0 : blockLimitTop};
                    // Each array is where the piece's top-left corner ends up after the canvas
                    // turns: for direction 1 a piece at (20,30) sized 50x40 on a 300x200 canvas
                    // lands at (200 - 30 - 40, 20) = (130, 20).
                    int[] dotLeftBottom = {blockLimitTop < 0 ? 0 : blockLimitTop, canvasWidth - (blockLimitLeft < 0 ? 0 : blockLimitLeft) - mergeRect.width()};
                    int[] dotRightBottom = {canvasWidth - (blockLimitLeft < 0 ? 0 : blockLimitLeft) - mergeRect.width(), canvasHeight - (blockLimitTop < 0 ? 0 : blockLimitTop) - mergeRect.height()};
                    int[] dotRightTop = {canvasHeight - (blockLimitTop < 0 ? 0 : blockLimitTop) - mergeRect.height(), (blockLimitLeft < 0 ? 0 : blockLimitLeft)};

                    Point point = new Point(0, 0);
                    switch (direction) {
                        case 1:
                            point.x = dotRightTop[0];
                            point.y = dotRightTop[1];
                            break;
                        case 2:
                            point.x = dotRightBottom[0];
                            point.y = dotRightBottom[1];
                            break;
                        case 3:
                            point.x = dotLeftBottom[0];
                            point.y = dotLeftBottom[1];
                            break;
                        default:
                            point.x = dotLeftRight[0];
                            point.y = dotLeftRight[1];
                            break;
                    }

                    // Negative coordinates are pinned to the canvas edge so the paste never starts
                    // off-canvas.
                    if (point.x < 0) {
                        point.x = 0;
                    }
                    if (point.y < 0) {
                        point.y = 0;
                    }
                    //导出新重绘图片
                    mCanvas.drawBitmap(lastBitmap, point.x, point.y, null);

                    if (!lastBitmap.isRecycled()) {
                        lastBitmap.recycle();
                    }
                } else {
                    // A block fully outside the canvas has an empty merge rectangle, so nothing is
                    // pasted and only its turned bitmap is freed.
                    if (!rotatedBitmap.isRecycled()) {
                        rotatedBitmap.recycle();
                    }
                }
            }


            //生成最终点阵素材内容
            Bitmap lastBitmap = Bitmap.createBitmap(limitWith, mapLastBitmap.getHeight(), Bitmap.Config.ARGB_8888);
            // The output bitmap is exactly the print width wide and as tall as the turned canvas.
            Canvas canvas = new Canvas(lastBitmap);
            canvas.drawColor(Color.TRANSPARENT);
            canvas.setDrawFilter(drawAntialias);//重绘后，开启抗锯齿
            // Wider content is center-cropped: 400 columns into 384 gives fromX 8 and toX 392;
            // narrower content is pasted at the centering offset worked out at the start.
            if (mapLastBitmap.getWidth() > lastBitmap.getWidth()) {
                //画布宽度超出有效宽度时，居中裁剪
                int fromX = (mapLastBitmap.getWidth() - lastBitmap.getWidth()) / 2;//从原始图裁剪图象的起始x
                int toX = mapLastBitmap.getWidth() - fromX;//要裁剪到x位置

                int lastHeight = lastBitmap.getHeight();
                int drawHeight = lastBitmap.getHeight();
                //源图裁剪区域
                Rect rect1 = new Rect(fromX, 0, toX, lastHeight);
                //目标绘制区域
                Rect rect2 = new Rect(0, 0, lastBitmap.getWidth(), drawHeight);
                canvas.drawBitmap(mapLastBitmap, rect1, rect2, null);
            } else {
                canvas.drawBitmap(mapLastBitmap, originalX, originalY, null);
            }
            if (mapLastBitmap != null && !mapLastBitmap.isRecycled()) mapLastBitmap.recycle();
            // Only one bitmap is added, but the loop below would band each entry in the list the
            // same way.
            blockBitmapList.add(lastBitmap);

            //将生成好的点阵图进行分批处理生成最终打印数组
            for (int i = 0; i < blockBitmapList.size(); i++) {
                Bitmap tempBitmap = blockBitmapList.get(i);
                ixvodorPrinterManager.getInstance().saveDebugImage(tempBitmap);
                //待处理图片的真实宽、高
                int tempWidth = tempBitmap.getWidth() > limitWith ? limitWith : tempBitmap.getWidth();
                int tempHeight = tempBitmap.getHeight() > limitHeight ? limitHeight : tempBitmap.getHeight();
                // Bytes per row rounded up, e.g. 384 dots give 48 and 300 dots give 38.
                int totalWidth = tempWidth / 8;
                if (tempWidth % 8 > 0) {
                    totalWidth++;
                }
                //计算每段点阵包含的行数及分段数
                int shardedTotalNum = ixvodorPrinterManager.getInstance().MathFloat(16 * 1024F / totalWidth);
                int totalNum = tempHeight / shardedTotalNum;
                if (tempHeight % shardedTotalNum > 0) {
                    totalNum++;
                }
                // Every band but the last has shardedTotalNum rows; the last takes the rest, e.g.
                // 800 - 2 * 341 = 118.
                for (int j = 0; j < totalNum; j++) {
                    //当前分段的点阵行数
                    int y = j == (totalNum - 1) ? (tempHeight - j * shardedTotalNum) : shardedTotalNum;
                    //裁剪特定区间图，生成分割子点阵图
                    Bitmap childBitmap = Bitmap.createBitmap(tempBitmap, 0, j * shardedTotalNum, tempWidth, y);
                    //子点阵的横向坐标起始点
                    int left = 0;
                    //子点阵的纵向坐标起始点
                    int top = j * shardedTotalNum;

                    // One bit per dot, each row padded to whole bytes.
                    byte[] mByte = new byte[totalWidth * y];

                    int[] mIntArray = new int[tempWidth * y];
                    // Pixels are read row by row with a stride of tempWidth, so row p starts at p
                    // * tempWidth.
                    childBitmap.getPixels(mIntArray, 0, tempWidth, 0, 0, tempWidth, childBitmap.getHeight());
                    for (int p = 0; p < y; p++) {
                        StringBuilder data;
                        StringBuilder builder = new StringBuilder();
                        for (int g = 0; g < tempWidth; g++) {
                            int index = p * tempWidth + g;
                            if (index > mIntArray.length) {
                                break;
                            }
                            int color = mIntArray[index];
                            // 获取颜色分量值
                            int blue = color & 0x000000FF;
                            // Each colour channel is cut at 128, e.g. opaque 0xFF808080 counts as
                            // white and opaque 0xFF7F7F7F as black.
                            blue = blue >= 128 ? 255 : 0;
                            int green = (color & 0x0000FF00) >> 8;
                            green = green >= 128 ? 255 : 0;
                            int red = (color & 0x00FF0000) >> 16;
                            red = red >= 128 ? 255 : 0;
                            // The shift sign-extends, but shifting back left by 24 restores the
                            // alpha byte, so opaque pixels rebuild to 0xFF in the top byte.
                            int alpha = (color & 0xFF000000) >> 24;
                            // 各颜色分量二值化后重新组合为ARGB值
                            int new_color = alpha << 24 | red << 16 | green << 8 | blue;
                            //bmp检测黑白
                            if (new_color == 0xFFFFFFFF || new_color == 0x00000000) {
                                //像素点为白色或全透明时，不打印黑色点，以0补之
                                builder.append("0");
                            } else {
                                // Any pixel that is not opaque white or all-zero after
                                // thresholding becomes a printed dot; bits are gathered left to
                                // right, most significant first.
                                builder.append("1");
                            }
                            // At the row end the last partial byte is filled with zeros, e.g. a
                            // 300-dot row ends with 4 real bits and 4 padding bits.
                            if ((g == tempWidth - 1) && (builder.length() < 8)) {
                                int fillCount = 8 - builder.length();
                                for (int k = 0; k < fillCount; k++) {
                                    builder.append("0");
                                }
                            }

                            // Every full group of 8 bits is turned into one byte and the builder
                            // is restarted for the next group.
                            if (builder.length() == 8) {
                                data = builder;
                                builder = new StringBuilder();
                                int temp = Integer.parseInt(data.toString(), 2);
                                // This reduces to byte index p * totalWidth + ceil(g / 8) - 1: g =
                                // 7 gives byte 0, g = 15 byte 1, and the padded g = 299 byte 37 of
                                // 38.
                                int addIndex = (((((int) Math.ceil(g / 8f)) * 8) + 1) / 8) - 1 + (p * totalWidth) - 1;
                                mByte[addIndex + 1] = (byte) (temp & 0xFF);
                            }
                        }
                    }
                    // Each band records the full band width, its row count and its top row inside
                    // the output image; left is always 0.
                    ixvodorPrinterByteArrayHelper aByte = new ixvodorPrinterByteArrayHelper();
                    aByte.setWidth(tempWidth);
                    aByte.setHeight(y);
                    aByte.setLeft(left);
                    aByte.setTop(top);
                    // Only the compressed bytes are stored, so the receiver must decompress them
                    // with LZO1X.
                    aByte.setByteArray(LZOUtil.lzo1xCompress(mByte));
                    mainDotArray.add(aByte);
                    if (childBitmap != null && !childBitmap.isRecycled()) {
                        childBitmap.recycle();
                    }
                }
                // tempBitmap is the output bitmap, so the isRecycled check at the end skips
                // recycling it a second time.
                if (tempBitmap != null && !tempBitmap.isRecycled()) {
                    tempBitmap.recycle();
                }
            }
            blockBitmapList.clear();
            // The template's background is recycled and cleared, so a later call with the same
            // template draws on a blank white canvas.
            if (currentTemplateModule.getBackground() != null && !currentTemplateModule.getBackground().isRecycled()) {
                currentTemplateModule.getBackground().recycle();
                currentTemplateModule.setBackground(null);
            }
            if (lastBitmap != null && !lastBitmap.isRecycled()) lastBitmap.recycle();
            return mainDotArray;
        } catch (Exception e) {
            // Any failure discards bands made so far and returns null instead of a partial list.
            System.out.println("生成块点阵内容异常，原因：" + e.toString());
            return null;
        }
    }

    // 辅助方法来获取两个矩形交集之间的区域
    private Rect getNewBlockRect(Rect rect1, Rect rect2) {
        // Starts empty; Rect.setIntersect leaves it untouched when the rectangles do not overlap,
        // so callers get an empty rectangle for a block fully off the canvas.
        Rect intersection = new Rect(0, 0, 0, 0);
        try {
            if (rect1.isEmpty() || rect2.isEmpty()) {
                return intersection;
            }
            // 计算两个矩形的交集矩形
            intersection.setIntersect(rect1, rect2);
        } catch (Exception e) {
            System.out.println("获取块在模板中的区域异常，原因：" + e.getMessage());
        }
        return intersection;
    }
}
