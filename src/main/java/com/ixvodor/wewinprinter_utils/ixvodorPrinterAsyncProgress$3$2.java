package com.ixvodor.wewinprinter_utils;

/**
 * Sets the content text on the main thread. It uses whatever contentView is current when it runs,
 * which may belong to a newer dialog.
 */
class ixvodorPrinterAsyncProgress$3$2 implements Runnable {
    final ixvodorPrinterAsyncProgress$3 outer;
    private final String tempShowMessage;

    ixvodorPrinterAsyncProgress$3$2(ixvodorPrinterAsyncProgress$3 outer, String tempShowMessage) {
        this.outer = outer;
        this.tempShowMessage = tempShowMessage;
    }

    public void run() {
        try {
            if (ixvodorPrinterAsyncProgress.contentView != null) {
                ixvodorPrinterAsyncProgress.contentView.setText(tempShowMessage);
            }
        } catch (Exception e) {
            System.out.println("显示进度框内容异常，原因：" + e.getMessage());
        }
    }
}
