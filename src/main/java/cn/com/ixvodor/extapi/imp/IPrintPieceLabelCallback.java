package cn.com.ixvodor.extapi.imp;

/**
 * Told each time the printer has finished one label of the job.
 */
public interface IPrintPieceLabelCallback {
    void OnPrintPieceLabelEvent(int printedCount);
}
