/*
 * Runs P70S jobs with the common runnable's steps unchanged, declaring only a constructor that
 * passes the job state up.
 */
package com.ixvodor.wewinprinter_api.printer;

import com.ixvodor.wewinprinter_api.ixvodorPrinterOperateHelper;

/**
 * P70S打印操作线程类：与P70相同，使用旧版标签协议
 */
class OperateP70SPrinterRunnable extends OperateCommonPrinterRunnable {

    public OperateP70SPrinterRunnable(ixvodorPrinterOperateHelper operateHelper) {
        super(operateHelper);
    }
}
