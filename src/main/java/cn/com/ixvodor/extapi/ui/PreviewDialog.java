/*
 * Builds the preview dialog in code. The pages are rendered at 8 dots a millimetre with the
 * preview rules, and each becomes an ImageView in a scrolling vertical list. Below the list is a
 * row of two equal-width buttons. Either button dismisses the dialog before calling back; closing
 * it any other way calls neither callback.
 */
package cn.com.ixvodor.extapi.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.util.List;

import cn.com.ixvodor.extapi.bitmap.BitmapUtils;
import cn.com.ixvodor.extapi.imp.IPrintPreviewCallback;
import cn.com.ixvodor.extapi.universal.WwCommon;

/**
 * Shows the pages as they will print, with "打印" (print) and "取消" (cancel) buttons.
 */
public class PreviewDialog {
    private final Context context;

    private PreviewDialog(Context context) {
        this.context = context;
    }

    /**
     * Each call makes a new instance; nothing is cached between previews.
     */
    public static PreviewDialog getInstance(Context context) {
        return new PreviewDialog(context);
    }

    public void preview(List<Object> pages, final IPrintPreviewCallback callback) {
        // forPreview true turns a 90° label only when WwPrintUtils.previewFollowPaperDirection is
        // set. A null result still shows the dialog, with no pages but working buttons.
        List<Bitmap> bitmaps = BitmapUtils.createLabelBitmap(pages, WwCommon.DPIDots.Dots8.getValue(), true);
        final Dialog dialog = new Dialog(context);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout pagesLayout = new LinearLayout(context);
        pagesLayout.setOrientation(LinearLayout.VERTICAL);
        if (bitmaps != null) {
            for (Bitmap bitmap : bitmaps) {
                ImageView image = new ImageView(context);
                image.setImageBitmap(bitmap);
                image.setAdjustViewBounds(true);
                // Padding is in raw pixels, not density-independent units.
                image.setPadding(0, 8, 0, 8);
                pagesLayout.addView(image);
            }
        }
        ScrollView scroll = new ScrollView(context);
        scroll.addView(pagesLayout);
        // Height 0 with weight 1 gives the scroll area all the height the button row leaves, so
        // the buttons stay visible with many pages.
        layout.addView(scroll, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        LinearLayout buttons = new LinearLayout(context);
        layout.addView(buttons);
        Button cancel = new Button(context);
        cancel.setText("取消");
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The callback runs after dismiss, so it can start printing without the dialog
                // still on screen.
                if (callback != null) callback.OnCancelAction();
            }
        });
        Button print = new Button(context);
        print.setText("打印");
        print.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (callback != null) callback.OnPrintAction();
            }
        });
        // Width 0 with weight 1 on both buttons splits the row evenly.
        buttons.addView(cancel, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        buttons.addView(print, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        dialog.setContentView(layout);
        dialog.show();
    }
}
