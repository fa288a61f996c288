/*
 * Renders label pages to black-on-white bitmaps. createLabelBitmap walks the pages. drawLabel
 * makes a white ARGB canvas of label size × dots per millimetre and moves the origin to each
 * block's corner. drawText and drawQrcode then draw in that block-local space, between a save and
 * a restore. Every millimetre value becomes dots by multiplying by d, so with d = 8 a 50 × 30 mm
 * label gives a 400 × 240 bitmap. One failure anywhere ends the whole call with null, never a
 * partial list.
 */
package cn.com.ixvodor.extapi.bitmap;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import cn.com.ixvodor.extapi.model.Block;
import cn.com.ixvodor.extapi.model.Label;
import cn.com.ixvodor.extapi.model.QrcodeBlock;
import cn.com.ixvodor.extapi.model.TextBlock;
import cn.com.ixvodor.extapi.universal.WwCommon;
import cn.com.ixvodor.extapi.universal.WwPrintUtils;

/**
 * Draws Labels (sizes in millimetres) into black-on-white bitmaps of dotsPerMm dots a millimetre.
 */
public class BitmapUtils {

    /**
     * One bitmap per page: a Bitmap is kept as it is, a Label is drawn. A label turned by 90° is
     * turned for printing, and for a preview only when WwPrintUtils.previewFollowPaperDirection.
     * Returns null when a page can't be drawn.
     */
    public static List<Bitmap> createLabelBitmap(List<Object> pages, int dotsPerMm, boolean forPreview) {
        List<Bitmap> bitmaps = new ArrayList<>();
        try {
            // Pages that are neither Bitmap nor Label are skipped without notice, so the result
            // can be shorter than pages.
            for (Object page : pages) {
                if (page instanceof Bitmap) {
                    bitmaps.add((Bitmap) page);
                } else if (page instanceof Label) {
                    Label label = (Label) page;
                    Bitmap bitmap = drawLabel(label, dotsPerMm);
                    if (label.oritention == WwCommon.Oritention.Oritention90
                            && (!forPreview || WwPrintUtils.previewFollowPaperDirection))
                        bitmap = rotate(bitmap, 90);
                    bitmaps.add(bitmap);
                }
            }
        } catch (Exception e) {
            System.out.println("绘制标签异常：" + e.getMessage());
            // Any exception from any page lands here, for example encode throwing on empty QR
            // content, or createBitmap throwing when a label size rounds to 0 dots.
            return null;
        }
        return bitmaps;
    }

    private static Bitmap drawLabel(Label label, int d) throws Exception {
        // Sizes are rounded to whole dots: a 25.3 mm width at 8 dots a millimetre is 202.4, which
        // becomes 202.
        Bitmap bitmap = Bitmap.createBitmap(Math.round(label.labelWidth * d), Math.round(label.labelHeight * d), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        Block[] blocks = label.blocks == null ? new Block[0] : label.blocks;
        for (Block block : blocks) {
            // save and restore keep each block's translate, and the rotation drawText may add,
            // from carrying over to the next block.
            canvas.save();
            canvas.translate(block.x * d, block.y * d);
            if (block instanceof TextBlock) {
                drawText(canvas, (TextBlock) block, d);
            } else if (block instanceof QrcodeBlock) {
                drawQrcode(canvas, (QrcodeBlock) block, d);
            }
            canvas.restore();
        }
        return bitmap;
    }

    private static void drawText(Canvas canvas, TextBlock block, int d) {
        // A null content draws nothing; an empty string is split into one empty line, which also
        // draws nothing.
        if (block.content == null) return;
        String[] lines = block.content.split("\n");
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        paint.setTextSize(block.fontSize * d);
        float boxW = block.maxW * d;
        float boxH = block.maxH * d;
        // Shrinks the size by 10% per pass until the widest line fits boxW and all lines × font
        // spacing fit boxH. A box side of 0 or less is not checked. The loop stops once the size
        // is 1 or below. Example: 5 mm at 8 dots starts at 40 px, then 36, then 32.4.
        while (block.needResize && paint.getTextSize() > 1
                && ((boxW > 0 && widest(paint, lines) > boxW) || (boxH > 0 && lines.length * paint.getFontSpacing() > boxH)))
            paint.setTextSize(paint.getTextSize() * 0.9f);
        // After moving right by boxH and turning 90° clockwise, local x runs down the label and
        // text grows leftward from that edge, so the text fills the strip between block.x and
        // block.x + boxH.
        if (block.oritention == WwCommon.Oritention.Oritention90) {
            canvas.translate(boxH, 0);
            canvas.rotate(90);
        }
        float lineHeight = paint.getFontSpacing();
        float top = 0;
        // Centring needs a positive box height. Example: boxH 80 with two lines of spacing 30
        // gives top = (80 − 60) / 2 = 10. The top goes negative when the text is taller than the
        // box.
        if (block.verticalAlignment == WwCommon.VerticalAlignment.Center && boxH > 0)
            top = (boxH - lines.length * lineHeight) / 2;
        // ascent() is negative, so subtracting it puts each line's top, not its baseline, at top +
        // i × lineHeight.
        for (int i = 0; i < lines.length; i++)
            canvas.drawText(lines[i], 0, top + i * lineHeight - paint.ascent(), paint);
    }

    private static float widest(Paint paint, String[] lines) {
        float max = 0;
        for (String line : lines) max = Math.max(max, paint.measureText(line));
        return max;
    }

    private static void drawQrcode(Canvas canvas, QrcodeBlock block, int d) throws Exception {
        int size = Math.round(block.width * d);
        // With margin 0 there is no quiet zone. QRCodeWriter scales modules by a whole factor and
        // centres them, so a size that isn't a multiple of the module count leaves a thin white
        // border. A size smaller than the module count gives a larger matrix than asked for.
        BitMatrix matrix = new QRCodeWriter().encode(block.content, BarcodeFormat.QR_CODE, size, size,
                Collections.singletonMap(EncodeHintType.MARGIN, 0));
        Paint paint = new Paint();
        paint.setColor(Color.BLACK);
        for (int y = 0; y < matrix.getHeight(); y++)
            for (int x = 0; x < matrix.getWidth(); x++)
                if (matrix.get(x, y)) canvas.drawRect(x, y, x + 1, y + 1, paint);
    }

    private static Bitmap rotate(Bitmap bitmap, int degrees) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        // Returns a new bitmap with width and height swapped for 90°; the filter flag smooths the
        // resampling.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
