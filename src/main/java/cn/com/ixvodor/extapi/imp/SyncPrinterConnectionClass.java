package cn.com.ixvodor.extapi.imp;

import android.content.Context;

import com.ixvodor.wewinprinter_api.ixvodorPrinterOperateAPI;

import cn.com.ixvodor.extapi.toast.ToastUtils;
import cn.com.ixvodor.extapi.universal.WwCommon;

/**
 * Starts the print once the connection opened for it is up, or reports connectError. Only the
 * first connection event belongs to this print; a later drop of the link is not its outcome.
 */
public class SyncPrinterConnectionClass implements ixvodorPrinterOperateAPI.IPrinterConnectionInterface {
    private final ixvodorPrinterOperateAPI operateApi;
    private final Context context;
    private final IPrintLabelCallback iPrintLabelCallback;
    private boolean answered = false;

    public SyncPrinterConnectionClass(ixvodorPrinterOperateAPI operateApi, Context context, IPrintLabelCallback iPrintLabelCallback) {
        this.operateApi = operateApi;
        this.context = context;
        this.iPrintLabelCallback = iPrintLabelCallback;
    }

    @Override
    public synchronized void OnPrinterConnectionChangeListener(boolean isConnected, Object object) {
        if (answered) return;
        answered = true;
        if (isConnected) {
            operateApi.doOperatePrinter(context);
        } else {
            ToastUtils.show("打印机连接失败");
            if (iPrintLabelCallback != null)
                iPrintLabelCallback.OnPrintErrorEvent(WwCommon.PrintResult.connectError);
        }
    }

    @Override
    public void OnPrinterDisconnectChangeListener(ixvodorPrinterOperateAPI.PrinterDisconnectReason reason) {
        ToastUtils.show("连接断开，原因:" + reason);
    }
}
