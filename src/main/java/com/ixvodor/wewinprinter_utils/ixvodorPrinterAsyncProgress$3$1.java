package com.ixvodor.wewinprinter_utils;

/**
 * Sets the title text on the main thread. It uses whatever titleView is current when it runs,
 * which may belong to a newer dialog.
 */
class ixvodorPrinterAsyncProgress$3$1 implements Runnable {
    final ixvodorPrinterAsyncProgress$3 outer;
    private final String tempShowTitle;

    ixvodorPrinterAsyncProgress$3$1(ixvodorPrinterAsyncProgress$3 outer, String tempShowTitle) {
        this.outer = outer;
        this.tempShowTitle = tempShowTitle;
    }

    public void run() {
        try {
            if (ixvodorPrinterAsyncProgress.titleView != null) {
                ixvodorPrinterAsyncProgress.titleView.setText(tempShowTitle);
            }
        } catch (Exception e) {
            System.out.println("显示进度框标题异常，原因：" + e.getMessage());
        }
    }
}
