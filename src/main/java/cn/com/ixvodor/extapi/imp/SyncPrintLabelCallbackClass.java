package cn.com.ixvodor.extapi.imp;

import java.util.concurrent.Semaphore;

import cn.com.ixvodor.extapi.universal.WwCommon;

/**
 * Keeps the outcome of a print for syncPrint and releases its semaphore on every outcome.
 */
public class SyncPrintLabelCallbackClass implements IPrintLabelCallback {
    private final Semaphore semaphore;
    private volatile WwCommon.PrintResult printResult;

    public SyncPrintLabelCallbackClass(Semaphore semaphore) {
        this.semaphore = semaphore;
    }

    /** null when the print succeeded. */
    public WwCommon.PrintResult getPrintResult() {
        return printResult;
    }

    @Override
    public void OnPrintSuccessEvent() {
        printResult = null;
        semaphore.release();
    }

    @Override
    public void OnPrintErrorEvent(WwCommon.PrintResult printResult) {
        this.printResult = printResult;
        semaphore.release();
    }
}
