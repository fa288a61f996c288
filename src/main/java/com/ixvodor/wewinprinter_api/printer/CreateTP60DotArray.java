/*
 * Renders a label description (optional background plus text, line, rectangle and image blocks)
 * into one monochrome dot image as wide as the print head, and packs it into LZO-compressed byte
 * chunks for the printer. The template is sized with two scale factors, one per axis, chosen by
 * label orientation, and rotated by that orientation. Each block is drawn into its own bitmap,
 * turned by its own angle, clipped to the template with getNewBlockRect, turned by the label
 * orientation and pasted. The result is centred or cropped to the head width, thresholded to one
 * bit per dot, byte-paired and cut into chunks of about 16384 bytes. Each call overwrites the
 * static verticalScale, and recycles and clears the caller's background bitmap.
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

public class CreateTP60DotArray {

    /**
     * Marked volatile so that the double-checked locking in getInstance never hands out a
     * reference to a half-built object.
     */
    private static volatile CreateTP60DotArray instance = null;

    /**
     * Lazily creates the shared instance; the second null check inside the lock stops two threads
     * that both passed the first check from each creating one. The class keeps the default public
     * constructor, so direct construction is still possible.
     */
    public static CreateTP60DotArray getInstance() {
        if (instance == null) {
            synchronized (CreateTP60DotArray.class) {
                if (instance == null) {
                    instance = new CreateTP60DotArray();
                }
            }
        }
        return instance;
    }



    /**
     * Static and shared by all callers; each call to getDotArrayFromPixelsForTP60 overwrites it
     * with its argument, while the method body itself reads the parameter of the same name, which
     * shadows this field.
     */
    public static float verticalScale = 1.47783251f; //竖直方向缩放比例


    /**
     * Returns the chunks in feed order, each with its top row offset, or null if any exception
     * escapes the drawing or encoding steps. printerWidth is in bytes, so 48 gives a 384-dot head.
     * labelOrientation counts quarter turns; 1 and 3 swap which scale applies to which axis.
     */
    public ArrayList<ixvodorPrinterByteArrayHelper> getDotArrayFromPixelsForTP60(ixvodorPrinterLabelParamHelper labelParamHelper, int templateWidth, int templateHeight, int labelOrientation, float templateScale, float verticalScale, int printerWidth) {
        ArrayList<ixvodorPrinterByteArrayHelper> list = new ArrayList<>();
        try {
            // Stored before any drawing, so the field already holds the new value even when the
            // call later fails and returns null.
            CreateTP60DotArray.verticalScale = verticalScale;
            ArrayList<Bitmap> bitmaps = new ArrayList<>();


            //使用打印点阵创建
            int printpointValue = printerWidth * 8;

            //当打印方向为竖直时
            int templatePrintWidth = 0;
            int offsetX = 0;
            int templatePrintHeight = 0;
            int templatePrintLength = 0;//旋转后模板在打印方向上的像素长度

            // For a quarter-turned label the template's width ends up running along the feed, so
            // it takes verticalScale. Example: templateWidth 200 with verticalScale 1.47783251
            // gives about 296 pixels.
            if(labelOrientation==1||labelOrientation==3){//竖直
                templatePrintWidth = ixvodorPrinterManager.getInstance().MathFloat(templateWidth * verticalScale);//因为是竖直方向所以使用纵向的轴对应的打印方向的轴
                templatePrintHeight = ixvodorPrinterManager.getInstance().MathFloat(templateHeight * templateScale);//因为是竖直方向所以使用横向的轴对应的打印方向的轴
                // For orientations 1 and 3, templatePrintHeight becomes the bitmap width after the
                // 90-degree turn, so it is the value centred on the head. Example: 384 dots and a
                // 300-pixel template give an offset of 42.
                offsetX = printpointValue > templatePrintHeight ? (printpointValue - templatePrintHeight) / 2 : 0;//竖直放置打印方向,偏移点数
                // Feed-direction length after rotation; it later caps how many rows are encoded.
                templatePrintLength = templatePrintWidth;

            }else{
                // Orientation 0, 2 and any other value land here, with width on the head axis and
                // height along the feed.
                templatePrintWidth = ixvodorPrinterManager.getInstance().MathFloat(templateWidth * templateScale);//模板在打印方向需要的像素宽度
                templatePrintHeight = ixvodorPrinterManager.getInstance().MathFloat(templateHeight * verticalScale);////模板不在打印方上需要的像素高度
                // Example: 384 dots and a 300-pixel template give 42; a template wider than the
                // head gets 0 and is cropped from the centre further down.
                offsetX = printpointValue > templatePrintWidth ? (printpointValue - templatePrintWidth) / 2 : 0;
                templatePrintLength = templatePrintHeight;
            }

            // Turns on anti-aliasing and bitmap filtering for every draw through a canvas that
            // carries this filter.
            PaintFlagsDrawFilter pfd = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG
                    | Paint.FILTER_BITMAP_FLAG);


            //创建出模板的大小
            Bitmap printbmp = null;
            if(labelParamHelper.getBackground() != null){
                // Scaled to the exact template size so the background pixels line up with the
                // scaled block coordinates.
                printbmp = Bitmap.createScaledBitmap(labelParamHelper.getBackground(), templatePrintWidth, templatePrintHeight, true);
            }else{
                printbmp = Bitmap.createBitmap(templatePrintWidth,templatePrintHeight, Bitmap.Config.ARGB_8888);
            }
            Matrix matrix = new Matrix();
            // Rotation about the centre; createBitmap with this matrix returns the rotated
            // bounding box, so for 1 and 3 width and height swap, e.g. 300x500 becomes 500x300.
            matrix.setRotate(90 * labelOrientation,printbmp.getWidth()/2,printbmp.getHeight()/2);

            printbmp = Bitmap.createBitmap(printbmp, 0, 0, printbmp.getWidth(), printbmp.getHeight(), matrix, true);
            // Canvas needs a mutable bitmap, and createBitmap with a matrix may return an
            // immutable one.
            if (!printbmp.isMutable()) printbmp = printbmp.copy(Bitmap.Config.ARGB_8888, true);
            Canvas mbpCanvas = new Canvas(printbmp);//canvas的画布大小为画板的大小

            //无背景时填充白色，否则透明
            if(labelParamHelper.getBackground() == null){
                mbpCanvas.drawColor(Color.WHITE);
            }else{
                // drawColor uses source-over blending, so transparent paint leaves the scaled
                // background pixels as they are.
                mbpCanvas.drawColor(Color.TRANSPARENT);
            }

            mbpCanvas.setDrawFilter(pfd);// 绘制的图形锯齿

            // Blocks are pasted in list order, so a later block covers an earlier one where they
            // overlap.
            for(int i=0;i< labelParamHelper.getBlockParamList().size();i++) {
                ixvodorPrinterBlockParamHelper blockParamHelper = labelParamHelper.getBlockParamList().get(i);
                Paint mPaint = blockParamHelper.getPaint();
                // The remainder keeps the angle within one turn, e.g. 450 becomes 90.
                float angle  = blockParamHelper.getRotation()%360;  //块的角度
                float blockWidth = blockParamHelper.getWidth();  //块的宽度
                float blockHeight = blockParamHelper.getHeight();  //块的高度
                float blockLeft = blockParamHelper.getLeft();  //块的左判断位置
                float blockTop = blockParamHelper.getTop();  //块的上判断位置

                if (blockParamHelper.getViewType() == ixvodorPrinterBlockParamHelper.ViewTypeEnum.text) {
                    if (blockParamHelper.getBlockTextParamList() == null) {
                        continue;
                    }
                    // Widens the block to its longest line so no line is cut off; a 120-pixel line
                    // in a 100-pixel block makes the block 120 wide.
                    for (String text : blockParamHelper.getBlockTextParamList()) {//根据文字段落来重新设置块的宽高
                        float textWidth = mPaint.measureText(text);
                        if (textWidth > blockWidth) {
                            blockWidth = textWidth;
                        }
                    }
                }

                Bitmap newBlockBmp;
                // Block geometry is turned into integers before scaling, so the scale factors
                // below work on already converted values.
                int blockPixelsWidth = ixvodorPrinterManager.getInstance().MathFloat(blockWidth);  //块的宽度（转换像素）
                int blockPixelsHeight = ixvodorPrinterManager.getInstance().MathFloat(blockHeight);  //块的高度（转换像素）
                int blockPixelsLeft = ixvodorPrinterManager.getInstance().MathFloat(blockLeft);  //块的左判断位置（转换像素）
                int blockPixelsTop = ixvodorPrinterManager.getInstance().MathFloat(blockTop);  //块的上判断位置（转换像素）

                int blockMergePixelsWidth;
                int blockMergePixelsHeight;
                int blockMergePixelsLeft;
                int blockMergePixelsTop;

                // 计算块的新坐标
                if (labelOrientation == 1 || labelOrientation == 3) {//竖向下的坐标换算
                    // Same axis swap as the template: in quarter-turned labels the block's left
                    // runs along the feed and takes verticalScale.
                    blockMergePixelsLeft = ixvodorPrinterManager.getInstance().MathFloat(blockPixelsLeft * verticalScale);  //块在页面的左判断像素
                    blockMergePixelsTop = ixvodorPrinterManager.getInstance().MathFloat(blockPixelsTop * templateScale);  //块在页面的上判断像素
                } else {//横向下的坐标换算
                    blockMergePixelsLeft = ixvodorPrinterManager.getInstance().MathFloat(blockPixelsLeft * templateScale);  //块在页面的左判断像素
                    blockMergePixelsTop = ixvodorPrinterManager.getInstance().MathFloat(blockPixelsTop * verticalScale);  //块在页面的上判断像素
                }

                //块在模板旋转后的角度
                float mergeAngle = ((labelOrientation * 90) + angle) % 360;

                //匹配模板的旋转方向,新的横竖向对应宽高
                if (mergeAngle == 90 || mergeAngle == 270) {
                    // The combined angle decides which axis gets verticalScale. Orientation 1 with
                    // block angle 0 gives 90, so width uses verticalScale; orientation 1 with
                    // angle 90 gives 180 and the normal pairing.
                    blockMergePixelsWidth = ixvodorPrinterManager.getInstance().MathFloat(blockPixelsWidth * verticalScale);  //块在页面的宽度像素
                    blockMergePixelsHeight = ixvodorPrinterManager.getInstance().MathFloat(blockPixelsHeight * templateScale);  //块在页面的高度像素
                } else {
                    blockMergePixelsWidth = ixvodorPrinterManager.getInstance().MathFloat(blockPixelsWidth * templateScale);  //块在页面的宽度像素
                    blockMergePixelsHeight = ixvodorPrinterManager.getInstance().MathFloat(blockPixelsHeight * verticalScale);  //块在页面的高度像素
                }

                // Bitmap.createBitmap throws on a zero or negative size, so such blocks are
                // skipped.
                if (blockMergePixelsWidth <= 0) { continue; }
                if (blockMergePixelsHeight <= 0) { continue; }
                // Sized in merged template pixels; all drawing below uses unscaled block units.
                Bitmap bmp = Bitmap.createBitmap(blockMergePixelsWidth, blockMergePixelsHeight, Bitmap.Config.ARGB_8888);// 建立一个空的BItMap

                /**画布画笔大小缩放*/
                Canvas canvas = new Canvas(bmp);// 初始化画布绘画的图像到bmp
                canvas.drawColor(Color.TRANSPARENT);

                //匹配模板的旋转方向,横竖向对应模板横排竖排方向
                if (mergeAngle == 90 || mergeAngle == 270) {
                    // The canvas scale maps block units onto the merged size. Example at 0 degrees
                    // with templateScale 1: a 100x40 block gets a 100x59 bitmap, and drawing 40
                    // units tall fills all 59 rows.
                    canvas.scale(verticalScale, templateScale);
                }else{
                    canvas.scale(templateScale, verticalScale);
                }


                // 渲染画笔
                if(blockParamHelper.getViewType() != ixvodorPrinterBlockParamHelper.ViewTypeEnum.text){
                    // Text is left without the smoothing filter so glyph edges stay hard for the
                    // later thresholding.
                    canvas.setDrawFilter(pfd);// 绘制的图形锯齿
                }

                if (blockParamHelper.getViewType() == ixvodorPrinterBlockParamHelper.ViewTypeEnum.text) {//文字
                    try{
                        if (blockParamHelper.getBlockTextParamList() == null) {
                            continue;
                        }

                        // With anti-aliasing and dithering off, glyph pixels keep the paint's
                        // solid colour instead of grey edges that the 128 threshold could turn on
                        // or off.
                        mPaint.setAntiAlias(false);//反锯齿
                        //设置抖动
                        mPaint.setDither(false);

                        //计算分段行数
                        Paint.FontMetrics fm = mPaint.getFontMetrics();

                        // Number of lines that fit the block height. Example: height 60 and a
                        // 20-pixel line height give 3; with only 2 text lines it is cut to 2, and
                        // it is at least 1.
                        int split = Math.round(blockPixelsHeight / (fm.descent - fm.ascent + fm.leading));
                        if (split < 1) {
                            split = 1;
                        }
                        if (split > blockParamHelper.getBlockTextParamList().length) {
                            split = blockParamHelper.getBlockTextParamList().length;
                        }

                        //计算分段后的块高
                        int splitHeight = blockPixelsHeight / split;

                        //创建分段block
                        Rect rect = new Rect(0, 0, blockPixelsWidth, splitHeight);

                        float textX = 0;
                        // Baseline that centres the font's top-to-bottom box vertically in one
                        // slot of splitHeight rows; fm.top is negative, so subtracting it moves
                        // the baseline below the slot top.
                        float baseLine = rect.top + (rect.bottom - rect.top - fm.bottom + fm.top) / 2 - fm.top;
                        float textY = baseLine;
                        // What remains of the slot below the baseline; adding it to baseLine makes
                        // each step of textY exactly one slot height.
                        float rectHeight = rect.height() - baseLine;

                        // Only the first split lines are drawn; any text lines beyond that count
                        // are dropped.
                        for (int j = 0; j < split; j++) {

                            String str = blockParamHelper.getBlockTextParamList()[j];
                            // A null line is skipped without using up a slot, so the following
                            // lines move up.
                            if(str!=null) {

                                // drawText reads this x against the paint's own alignment setting,
                                // which this method does not change.
                                switch (blockParamHelper.getPaintTextAlign()) {
                                    case LEFT:
                                        //左侧对齐
                                        textX = 0;
                                        break;
                                    case CENTER:
                                        //居中对齐
                                        textX = blockPixelsWidth / 2;
                                        break;
                                    case RIGHT:
                                        //右侧对齐
                                        textX = blockPixelsWidth;
                                        break;
                                }

                                canvas.drawText(str, textX, textY, mPaint);

                                // Moves to the next slot: baseLine plus rectHeight equals the slot
                                // height.
                                textY += baseLine + rectHeight;
                            }

                        }
                    }catch (Exception e) {
                        // A failure here leaves the block partly drawn, and it is still rotated
                        // and pasted below.
                        System.out.println("重写文本至图片异常，原因：" + e.toString());
                    }
                }

                // Every view type whose name ends in line takes this path, including
                // rectangle_line.
                if(blockParamHelper.getViewType().toString().endsWith("line")){//线条绘制
                    try{
                        Paint linePaint = new Paint();
                        linePaint.setStrokeWidth(blockParamHelper.getLineWidth()); //线宽
                        linePaint.setAntiAlias(true); //抗锯齿
                        linePaint.setStyle(Paint.Style.STROKE);
                        float halfLineWidth = (blockParamHelper.getLineWidth() / 2f);
                        Path path = new Path();


                        if(blockParamHelper.getViewType() == ixvodorPrinterBlockParamHelper.ViewTypeEnum.rectangle_line){
                            // Edges are inset by half the stroke width so the stroke stays inside
                            // the block. Example: width 4 on a 100x50 block puts the corners at x
                            // 2 and 98, y 2 and 48.
                            int rectRight = ixvodorPrinterManager.getInstance().MathFloat(blockWidth + 0f - (blockParamHelper.getLineWidth() / 2f));
                            int rectBottom = ixvodorPrinterManager.getInstance().MathFloat(blockHeight + (blockParamHelper.getLineWidth() / 2f) - (blockParamHelper.getLineWidth() / 2f) * 2f);
                            path.moveTo(0f, halfLineWidth);
                            path.lineTo(rectRight,halfLineWidth);
                            path.lineTo(rectRight,rectBottom);
                            path.lineTo(halfLineWidth + 0f,rectBottom);
                            path.lineTo(halfLineWidth + 0f,halfLineWidth);
                        }else{
                            // A single line along the top with its centre half a stroke down, so
                            // its upper edge touches row 0.
                            path.moveTo(0f, halfLineWidth);
                            path.lineTo(blockWidth + 0f, halfLineWidth);
                        }
                        // Drawn under the canvas scale, so the stroke width is scaled along with
                        // the path.
                        canvas.drawPath(path, linePaint);
                    }catch (Exception e) {
                        System.out.println("重绘线、线框至图片异常，原因：" + e.toString());
                    }
                }

                // 重写block对应位置的图案
                if(blockParamHelper.getViewType() == ixvodorPrinterBlockParamHelper.ViewTypeEnum.image){//图片绘制
                    Paint imagePaint = new Paint();
                    imagePaint.setStrokeWidth(1f); //笔刷大小
                    imagePaint.setAntiAlias(true); //抗锯齿
                    imagePaint.setStyle(Paint.Style.FILL);

                    // A block without an image is skipped entirely and is not pasted.
                    if(blockParamHelper.getBitmap() == null){
                        continue;
                    }
                    Bitmap basetemp = null;

                    // The block's own bitmap is copied so that the recycle in finally touches only
                    // this copy.
                    basetemp = blockParamHelper.getBitmap().copy(Bitmap.Config.ARGB_8888, true);

                    if(basetemp == null){
                        continue;
                    }
                    try{

                        Matrix matrix1 = new Matrix();
                        matrix1.postScale(1F/blockParamHelper.getImageScaleMultiple(), 1F/blockParamHelper.getImageScaleMultiple());
                        // Centres the image after scaling by 1/multiple. Example: a 400x100 bitmap
                        // with multiple 4 in a 100x50 block is drawn 100x25 at offsets 0 and 12.5.
                        float centerWidth = (blockPixelsWidth - basetemp.getWidth() / blockParamHelper.getImageScaleMultiple()) / 2f;
                        float centerHeight = (blockPixelsHeight - basetemp.getHeight() / blockParamHelper.getImageScaleMultiple()) / 2f;
                        matrix1.postTranslate(centerWidth, centerHeight);//图片居中

                        canvas.drawBitmap(basetemp, matrix1, imagePaint);
                        matrix1.postTranslate(-centerWidth, -centerHeight);//还原偏移

                    }catch (Exception e) {
                        System.out.println("重写图像至图片异常，原因：" + e.toString());
                        // On failure the block is not pasted; finally still recycles the copy
                        // before the loop continues.
                        continue;
                    }finally {
                        if (!basetemp.isRecycled()) basetemp.recycle();
                    }
                }

                //按块自身的角度旋转
                matrix = new Matrix(); //定义一个矩阵
                // Turns the block by its own angle about its centre; for angles other than right
                // angles the bitmap grows to the bounding box, e.g. 100x50 at 45 degrees becomes
                // about 106x106.
                matrix.setRotate(angle,bmp.getWidth()/2,bmp.getHeight()/2);

                bmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);//根据需要对这个bitmap产生一些Bitmap内容上基于matrix的变化



                //获取块在模板中占用的像素
                Rect blockCanvasRect = new Rect(0, 0, templatePrintWidth, templatePrintHeight);
                // Both rectangles are in unrotated template coordinates; the block's extent uses
                // the rotated bitmap size from its merged left and top.
                Rect blockRect = new Rect(blockMergePixelsLeft, blockMergePixelsTop, blockMergePixelsLeft + bmp.getWidth(), blockMergePixelsTop + bmp.getHeight());
                Rect blockMatchCanvasRect = getNewBlockRect(blockCanvasRect, blockRect);
                // An empty intersection means the block lies wholly outside the template or has no
                // area.
                if (blockMatchCanvasRect.isEmpty()) {
                    if (bmp != null && !bmp.isRecycled()) {
                        bmp.recycle();
                    }
                    continue;
                }

                //创建一个模板中占用的相同大小Bitmap（从现有Bitmap上建立一个新的）
                newBlockBmp = Bitmap.createBitmap(bmp, blockMatchCanvasRect.left - blockMergePixelsLeft, blockMatchCanvasRect.top - blockMergePixelsTop, blockMatchCanvasRect.width(), blockMatchCanvasRect.height(), null, true);

                // The crop above begins where the block enters the template, e.g. a left of -10
                // starts the crop at column 10; bmp can only be recycled after that crop has read
                // from it.
                if (bmp != null && !bmp.isRecycled()) {
                    bmp.recycle();
                }

                matrix = new Matrix(); //定义一个矩阵
                // The clipped block is turned by the same quarter turns as the template so it
                // matches the rotated canvas.
                matrix.setRotate(90 * labelOrientation,newBlockBmp.getWidth()/2,newBlockBmp.getHeight()/2);
                newBlockBmp = Bitmap.createBitmap(newBlockBmp, 0, 0, newBlockBmp.getWidth(), newBlockBmp.getHeight(), matrix, true);

                //取得块在旋转后模板中的左上角坐标
                Point spoint = new Point(0,0);//左上角
                int [] matchViewRBCoordinate;//移动之后左上角的坐标
                // Maps the clipped block's top-left in the unrotated template to the rotated one;
                // default covers 0 and any value outside 1 to 3.
                switch (labelOrientation) {
                    default:
                        // Clamping a negative left or top to 0 gives the same corner as the
                        // clipped rectangle's start.
                        matchViewRBCoordinate = new int[]{blockMergePixelsLeft < 0 ? 0 : blockMergePixelsLeft, blockMergePixelsTop < 0 ? 0 : blockMergePixelsTop};
                        spoint.x = matchViewRBCoordinate[0];
                        spoint.y = matchViewRBCoordinate[1];
                        break;

                    // 旋转90度
                    case 1:
                        // A clockwise quarter turn sends a row offset to the right edge. Example:
                        // template height 300, block top 20 and clipped height 40 give x 240,
                        // while the block's left becomes y.
                        matchViewRBCoordinate = new int[]{templatePrintHeight - (blockMergePixelsTop < 0 ? 0 : blockMergePixelsTop) - blockMatchCanvasRect.height(), (blockMergePixelsLeft < 0 ? 0 : blockMergePixelsLeft)};
                        spoint.x = matchViewRBCoordinate[0];
                        spoint.y = matchViewRBCoordinate[1];
                        break;

                    // 旋转180度
                    case 2:
                        // A half turn mirrors both axes, measuring each offset from the far edge
                        // minus the clipped size.
                        matchViewRBCoordinate = new int[]{templatePrintWidth - (blockMergePixelsLeft < 0 ? 0 : blockMergePixelsLeft) - blockMatchCanvasRect.width(),templatePrintHeight - (blockMergePixelsTop < 0 ? 0 : blockMergePixelsTop) - blockMatchCanvasRect.height()};
                        spoint.x = matchViewRBCoordinate[0];
                        spoint.y = matchViewRBCoordinate[1];
                        break;

                    // 旋转270度
                    case 3:
                        // A three-quarter turn sends the block's top to x and measures y back from
                        // the template width.
                        matchViewRBCoordinate = new int[]{blockMergePixelsTop < 0 ? 0 : blockMergePixelsTop, templatePrintWidth - (blockMergePixelsLeft < 0 ? 0 : blockMergePixelsLeft) - blockMatchCanvasRect.width()};
                        spoint.x = matchViewRBCoordinate[0];
                        spoint.y = matchViewRBCoordinate[1];
                        break;
                }

                // Guard against a negative corner, e.g. when the clipped size exceeds the
                // remaining distance to the far edge.
                if(spoint.x < 0) {
                    spoint.x = 0;
                }
                if(spoint.y < 0) {
                    spoint.y = 0;
                }

                mbpCanvas.drawBitmap(newBlockBmp,spoint.x,spoint.y,null);



                if (newBlockBmp != null && !newBlockBmp.isRecycled()) {
                    newBlockBmp.recycle();
                }
            }

            //按打印头宽度生成打印图像
            Bitmap emptyBmp = Bitmap.createBitmap(printpointValue, printbmp.getHeight(), Bitmap.Config.ARGB_8888);
            // Head-wide bitmap whose height is the rotated template's feed length.
            Canvas emptyCanvas = new Canvas(emptyBmp);
            // Margins not covered by the template stay fully transparent, which the encoder below
            // treats as blank dots.
            emptyCanvas.drawColor(Color.TRANSPARENT);
            emptyCanvas.setDrawFilter(pfd);// 绘制的图形锯齿

            //如果模板的宽度比打印头的宽度大，就截取中间部分打印
            if(printbmp.getWidth() > emptyBmp.getWidth()){

                // Example: 400 pixels on a 384-dot head crop columns 8 to 392; with 401 the source
                // is 385 wide and is squeezed into 384.
                int cropLeft = (printbmp.getWidth()-emptyBmp.getWidth())/2;//截取起始X值
                int cropRight = printbmp.getWidth()-cropLeft;//截取结束X值



                //创建一个Rect表示矩阵位置
                Rect rectSrc = new Rect(cropLeft, 0, cropRight, emptyBmp.getHeight());

                //创建一个RectGetHeight表示画布位置
                Rect rectDst = new Rect(0, 0, emptyBmp.getWidth(), emptyBmp.getHeight());

                //将预打印图像按块内容粗略拼接出来
                emptyCanvas.drawBitmap(printbmp,rectSrc,rectDst,null);

            }else{
                //将预打印图像按块内容粗略拼接出来
                emptyCanvas.drawBitmap(printbmp, offsetX, 0, null);
            }

            //回收所有的内存空间
            if (printbmp != null && !printbmp.isRecycled()) {
                // printbmp has been copied into emptyBmp, so it is no longer needed.
                printbmp.recycle();
            }

            // The list only ever holds this one bitmap, so the loop below runs once.
            bitmaps.add(emptyBmp);

            for (int i = 0; i < bitmaps.size(); i++) {

                Bitmap bitmapTSC = bitmaps.get(i);
                // The finished print image is passed to saveDebugImage before it is encoded.
                ixvodorPrinterManager.getInstance().saveDebugImage(bitmapTSC);//保存特殊的打印图片

                // Width is capped at the head and height at the feed length worked out at the
                // start.
                int width = bitmapTSC.getWidth()<printpointValue?bitmapTSC.getWidth():printpointValue;
                int height = bitmapTSC.getHeight()<templatePrintLength?bitmapTSC.getHeight():templatePrintLength;

                //每行字节数，不足8位的补齐一个字节
                int rowBytes = width / 8;
                // Rounds up so a partial last byte is kept, e.g. 20 dots need 3 bytes.
                if (width % 8 > 0) {
                    rowBytes++;
                }
                //每段的行数
                int rowsPerChunk = ixvodorPrinterManager.getInstance().MathFloat(16384.0F / rowBytes);

                // Rounds up. Example: 800 rows in chunks of 341 give 2 full chunks plus one of 118
                // rows.
                int heightcount= height / rowsPerChunk;//有余数则多一行
                if(height % rowsPerChunk>0){
                    heightcount++;
                }

                //将图像按截取边
                for (int m=0;m<heightcount;m++){

                    int heightTemple;
                    if(m==(heightcount-1)){//最后一行
                        // The last chunk takes whatever rows remain.
                        heightTemple = height - (m * rowsPerChunk);
                    }else{
                        heightTemple = rowsPerChunk;
                    }
                    Bitmap newBmp = Bitmap.createBitmap(bitmapTSC, 0, m * rowsPerChunk,width, heightTemple);


                    // Java zero-fills the array, so bits that are never set stay blank.
                    byte[] dotByteNR = new byte[rowBytes * heightTemple];
                    int[] pixels = new int[width * (heightTemple)]; // 通过位图的大小创建像素点数组
                    //获取此位图的像素
                    newBmp.getPixels(pixels, 0, width, 0, 0,width, newBmp.getHeight());

                    int pixel;
                    int grey;
                    int alpha;
                    int red;
                    int green;
                    int blue;
                    StringBuilder binaryOfPixel = new StringBuilder();
                    int v = 0;
                    int wordDotCount = 0;
                    int slipForm = 0;
                    int localLocation = 0;//当前字节在数组中的位置
                    for (int imageRow = 0; imageRow < heightTemple; imageRow++) {
                        for (int imageColumn = 0; imageColumn < width; imageColumn++) {
                            int j = (width) * imageRow + imageColumn;//循环pixels数组的数量+宽度

                            if (j > pixels.length) { break; } //防止溢出

                            pixel = pixels[j];

                            // 各颜色通道按128阈值二值化
                            alpha = (pixel & 0xFF000000) >> 24;
                            red = (pixel & 0x00FF0000) >> 16;
                            green = (pixel & 0x0000FF00) >> 8;
                            blue = (pixel & 0x000000FF);
                            // Each colour channel is forced to 0 or 255 at 128, e.g. 0xC0 grey
                            // becomes white and 0x7F becomes black.
                            red = red >= 128 ? 255 : 0;
                            green = green >= 128 ? 255 : 0;
                            blue = blue >= 128 ? 255 : 0;
                            // Alpha is kept; the sign spread by the arithmetic shift falls off
                            // again when it is shifted back by 24.
                            pixel = (alpha << 24) | (red << 16) | (green << 8) | blue;

                            // 对feed缓存的打印数据,进行二值化等操作
                            grey = pixel;
                            // Only an exact all-zero transparent pixel or opaque white after
                            // thresholding is blank; any other colour or partial transparency
                            // becomes a printed dot.
                            if (grey == Color.TRANSPARENT || grey == Color.WHITE) {
                                binaryOfPixel.append("0");
                            } else {
                                binaryOfPixel.append("1");
                            }
                            // At the end of a row the bits are padded on the right with zeros, so
                            // the row's first dot is the most significant bit of its first byte.
                            if (imageColumn == width - 1 && binaryOfPixel.length() < 8) {//把单排的BIT左移补齐8位
                                int padCount = 8 - binaryOfPixel.length();
                                for (int l = 0; l < padCount; l++) {
                                    binaryOfPixel.append("0");
                                }
                            }
                            if (binaryOfPixel.length() == 8) {
                                v = Integer.parseInt(binaryOfPixel.toString(), 2);//解析BIT
                                // Index of the byte that holds this column. Example: column 7
                                // gives 0, column 15 gives 1, and with 20 columns the padded
                                // column 19 gives 2.
                                wordDotCount = ((((imageColumn + 7) / 8) * 8) + 1) / 8;//当前行中的字节序号
                                localLocation = wordDotCount - 1 + (rowBytes * imageRow);
                                dotByteNR[localLocation] = (byte) (v & 0xFF);

                                //相邻两个字节交换位置
                                slipForm = ((localLocation + 1) & 0x01);
                                // Whenever an odd index is written, it swaps with the byte before
                                // it, so each pair is stored high index first. The pairing runs
                                // over the whole chunk, so with an odd rowBytes a pair spans two
                                // rows, and a final unpaired byte stays in place.
                                if (slipForm == 0) {
                                    int swapTemp = dotByteNR[localLocation - 1];
                                    dotByteNR[localLocation - 1] = dotByteNR[localLocation];
                                    dotByteNR[localLocation] = (byte) swapTemp;
                                }
                                // A new builder starts the next 8 bits.
                                binaryOfPixel = new StringBuilder();
                            }
                        }

                    }



                    // Each chunk starts at column 0; its top is the chunk's first row in the full
                    // image.
                    ixvodorPrinterByteArrayHelper byteArrayHelper = new ixvodorPrinterByteArrayHelper();
                    byteArrayHelper.setWidth(width);
                    byteArrayHelper.setHeight(heightTemple);
                    byteArrayHelper.setLeft(0);
                    byteArrayHelper.setTop(m * rowsPerChunk);
                    // The whole raw chunk, padding included, is LZO compressed.
                    byteArrayHelper.setByteArray(LZOUtil.lzo1xCompress(dotByteNR));

                    list.add(byteArrayHelper);




                    if (newBmp != null && !newBmp.isRecycled()) {
                        newBmp.recycle();
                    }
                }
                // bitmapTSC is emptyBmp, so the later recycle check finds it already recycled.
                if (bitmapTSC != null && !bitmapTSC.isRecycled()) {
                    bitmapTSC.recycle();
                }
            }

            if (bitmaps != null) bitmaps.clear();
            // The caller's background is recycled and cleared, so a second call with the same
            // label runs without a background.
            if(labelParamHelper.getBackground() != null && !labelParamHelper.getBackground().isRecycled()){
                labelParamHelper.getBackground().recycle();
                labelParamHelper.setBackground(null);
            }
            if (emptyBmp != null && !emptyBmp.isRecycled()) {
                emptyBmp.recycle();
            }


        } catch (Exception e) {
            // Chunks already built are discarded; callers get null rather than a partial list.
            System.out.println("生成块点阵内容异常，原因：" + e.toString());
            return null;
        }
        return list;
    }


    // 取得(label中block在模板Canvas中可被渲染的可视部分Rect)
    private Rect getNewBlockRect(Rect blockCanvasRect, Rect blockRect) {
        // Starts empty so that every early exit returns an empty rectangle.
        Rect newBlockCanvasRect = new Rect(0, 0, 0, 0);
        try {
            if (blockCanvasRect.isEmpty() || blockRect.isEmpty()) {
                return newBlockCanvasRect;
            }
            // setIntersect leaves the rectangle unchanged when the two do not overlap, so a block
            // outside the template yields the empty starting rectangle.
            newBlockCanvasRect.setIntersect(blockCanvasRect, blockRect);
        } catch (Exception e) {
            // After an exception the rectangle returned is whatever it held at that point.
            System.out.println("获取块在模板中的区域异常，原因：" + e.getMessage());
        }
        return newBlockCanvasRect;
    }


}
