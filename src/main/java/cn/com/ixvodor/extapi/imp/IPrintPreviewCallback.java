/*
 * Told which button closed the preview dialog, print or cancel.
 */
package cn.com.ixvodor.extapi.imp;

public interface IPrintPreviewCallback {
    void OnPrintAction();

    void OnCancelAction();
}
