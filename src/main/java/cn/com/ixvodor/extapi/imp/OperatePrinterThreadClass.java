/*
 * Maps the SDK's operation codes onto the two caller callbacks and counts printed labels itself.
 * The count lives in the instance and is never reset, so it starts from 1 only on a fresh
 * instance. Either callback may be null; the matching events are then dropped.
 */
package cn.com.ixvodor.extapi.imp;

import com.ixvodor.wewinprinter_api.ixvodorPrinterOperateAPI;

import cn.com.ixvodor.extapi.universal.WwCommon;

/**
 * Turns the codes of the print runnables into the caller's callbacks: 999 one label printed,
 * 0 the job done, 34/36 printer paused/resumed (no outcome), anything else a failed print.
 */
public class OperatePrinterThreadClass implements ixvodorPrinterOperateAPI.IPrinterOperationInterface {
    private final IPrintLabelCallback iPrintLabelCallback;
    private final IPrintPieceLabelCallback iPrintPieceLabelCallback;
    /**
     * Grows with every 999 this instance receives, across all jobs it serves.
     */
    private int printedCount = 0;

    public OperatePrinterThreadClass(IPrintLabelCallback iPrintLabelCallback, IPrintPieceLabelCallback iPrintPieceLabelCallback) {
        this.iPrintLabelCallback = iPrintLabelCallback;
        this.iPrintPieceLabelCallback = iPrintPieceLabelCallback;
    }

    @Override
    public void OnPrinterOperationEvent(int operateCode) {
        switch (operateCode) {
            case 999:
                // Incremented before the callback, so the first finished label reports 1.
                printedCount++;
                if (iPrintPieceLabelCallback != null)
                    iPrintPieceLabelCallback.OnPrintPieceLabelEvent(printedCount);
                break;
            case 34:
            case 36:
                break;
            case 0:
                if (iPrintLabelCallback != null) iPrintLabelCallback.OnPrintSuccessEvent();
                break;
            default:
                // Every code not listed above becomes printError; the numeric code itself appears
                // only on the console.
                System.out.println("打印失败，代码：" + operateCode);
                if (iPrintLabelCallback != null)
                    iPrintLabelCallback.OnPrintErrorEvent(WwCommon.PrintResult.printError);
        }
    }
}
