package com.ixvodor.wewinprinter_utils;

import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;

/**
 * Polls showTitle and showMessage every 100 ms while the dialog is showing. Each non-empty value
 * is handed to the handler once and then cleared.
 */
class ixvodorPrinterAsyncProgress$3 extends Thread {
    private final Dialog dialog;
    private final Handler handler;

    ixvodorPrinterAsyncProgress$3(Dialog dialog, Handler handler) {
        this.dialog = dialog;
        this.handler = handler;
    }

    public void run() {
        try {
            Looper.prepare();
            // The loop ends once the dialog is cancelled or dismissed, or if it was not yet
            // showing when the thread started.
            while ((this.dialog != null) && (this.dialog.isShowing())) {
                if (!ixvodorPrinterAsyncProgress.showTitle.isEmpty()) {
                    String tempShowTitle = ixvodorPrinterAsyncProgress.showTitle;
                    ixvodorPrinterAsyncProgress.showTitle = "";
                    // With no handler, the value is still cleared but is never shown.
                    if (this.handler != null) {
                        this.handler.post(new ixvodorPrinterAsyncProgress$3$1(this, tempShowTitle));
                    }
                }
                if (!ixvodorPrinterAsyncProgress.showMessage.isEmpty()) {
                    String tempShowMessage = ixvodorPrinterAsyncProgress.showMessage;
                    ixvodorPrinterAsyncProgress.showMessage = "";
                    if (this.handler != null) {
                        this.handler.post(new ixvodorPrinterAsyncProgress$3$2(this, tempShowMessage));
                    }
                }
                try {
                    Thread.sleep(100L);
                } catch (Exception ex) {
                }
            }
            Looper.myLooper().quit();
            Looper.loop();
        } catch (Exception e) {
            System.out.println("进度框异步更新显示内容异常，原因：" + e.getMessage());
        }
    }
}
