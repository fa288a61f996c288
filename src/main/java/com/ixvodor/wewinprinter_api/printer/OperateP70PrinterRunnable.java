/*
 * Runs P70 jobs with the common runnable's steps unchanged, declaring only a constructor that
 * passes the job state up.
 */
package com.ixvodor.wewinprinter_api.printer;

import com.ixvodor.wewinprinter_api.ixvodorPrinterOperateHelper;

/**
 * P70打印操作线程类：P70使用旧版标签协议（状态、握手、坐标、数据、结束标记）
 */
class OperateP70PrinterRunnable extends OperateCommonPrinterRunnable {

    public OperateP70PrinterRunnable(ixvodorPrinterOperateHelper operateHelper) {
        super(operateHelper);
    }
}
