/*
 * One shared facade over the printer link. It opens and closes connections and searches through
 * ixvodorPrinterConnectionHelper, and receives that helper's connection and heartbeat events. It
 * holds the settings the next job reads and runs commands through a lazily made
 * ixvodorPrinterOperateHelper. doOperatePrinter pauses the heartbeat, runs the model's runnable,
 * and reports codes through callbackPrinterOperateInterface. It then clears isPrinting and resumes
 * the heartbeat whatever the job's outcome.
 */
package com.ixvodor.wewinprinter_api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ixvodor.wewinprinter_api.printer.ixvodorPrinterManager;
import com.ixvodor.wewinprinter_connect.bluetooth.BluetoothSearchHelper;
import com.ixvodor.wewinprinter_connect.wifi.WifiSearchHelper;
import com.ixvodor.wewinprinter_utils.ixvodorPrinterAsyncProgress;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The printer SDK's facade: connection and search (through ixvodorPrinterConnectionHelper), the
 * printer's attribute and status replies, the print settings of the next job, and the job itself
 * (doOperatePrinter: progress dialog + the model's runnable from ixvodorPrinterManager).
 */
public class ixvodorPrinterOperateAPI implements ixvodorPrinterConnectionHelper.IPropertyConnectedListener,
        ixvodorPrinterConnectionHelper.IPropertyAutoCheckStatusListener {

    /** The new protocol's status query, as the heartbeat sends it. */
    private static final byte[] STATUS_QUERY = {0x66, 0x06, 0x00, 0x10, 0x00, (byte) 0x84};

    public enum ixvodorPrinterOperatePrinterType {none, bluetooth, bluetooth_ble, wifi, serialport}

    public enum OperatePrinterType {
        operateCheck, operateShakeHand, operateSendModelId,
        operateDarkness, operateTearPaper, operateManualCuttingPaper
    }

    public enum PrinterDisconnectReason {power_off, occupied, others}

    /**
     * SetLabelParamThreadClass reads the number after the first underscore of these names, so
     * every name needs digits there.
     */
    public enum PrinterDPI {DPI_178, DPI_203, DPI_203_FontArea, DPI_288, DPI_300, DPI_300_FontArea, DPI_600}

    public enum LableClearanceType {translucent, blackmark, ddf, none}

    public enum RFIDStorageLocation {reserved, epc, tid, user}

    public enum RFIDStorageByteType {single_byte, double_byte}

    public interface IPrinterConnectionInterface {
        void OnPrinterConnectionChangeListener(boolean isConnected, Object object);

        void OnPrinterDisconnectChangeListener(PrinterDisconnectReason reason);
    }

    /** Receives the codes a print runnable reports: 999 one label done, 0 all done, others end the job. */
    public interface IPrinterOperationInterface {
        void OnPrinterOperationEvent(int operateCode);
    }

    /** Gives the dot-array thread the label of each page index, 0 .. printListCount-1. */
    public interface IPrinterSetLabelParamInterface {
        ixvodorPrinterLabelParamHelper OnSetLabelParamEvent(int labelIndex);
    }

    public interface IPrinterUpdateFirmwareInterface {
        void OnPrinterUpdateFirmwareFailedEvent();

        void OnPrinterUpdateFirmwareProgressEvent(int percent);

        void OnPrinterUpdateFirmwareSuccessEvent();
    }

    /**
     * volatile makes the double-checked creation in getInstance publish a fully built object.
     */
    private static volatile ixvodorPrinterOperateAPI instance;
    private final ixvodorPrinterConnectionHelper connectionHelper;
    private ixvodorPrinterOperateHelper operateHelper;
    private IPrinterConnectionInterface iPrinterConnectionInterface;
    private IPrinterOperationInterface iPrinterOperationInterface;
    private IPrinterSetLabelParamInterface iPrinterSetLabelParamInterface;
    /**
     * volatile because it is set on the calling thread and cleared on the job's thread.
     */
    private volatile boolean isPrinting = false;
    /**
     * Page count for the job, the index range handed to IPrinterSetLabelParamInterface; defaults
     * to 1.
     */
    private int printListCount = 1;
    /**
     * Copies of each page; defaults to 1.
     */
    private int printCounts = 1;
    private boolean isHiddenPrintButton = false;
    private int ddfGap = -1;
    private int printDirect = 0;
    private int darkness = 0;
    private int labelCutType = 0;
    private boolean labelSave = false;
    private int cardThickMode = 0;
    private int modelId = 0;
    private String labelName = "";
    private LableClearanceType labelClearanceType = LableClearanceType.none;
    private PrinterDPI printerHorizontalDPI = PrinterDPI.DPI_203;
    private PrinterDPI printerVerticalDPI = PrinterDPI.DPI_203;

    private ixvodorPrinterOperateAPI(Context context) {
        connectionHelper = ixvodorPrinterConnectionHelper.getInstance(context);
        // The API registers itself for connection and heartbeat events; those events are forwarded
        // only once the caller sets its own interfaces.
        connectionHelper.setIPropertyConnectedListener(this);
        connectionHelper.setIPropertyAutoCheckStatusListener(this);
    }

    /**
     * Only the first context builds the instance; contexts passed later are ignored.
     */
    public static ixvodorPrinterOperateAPI getInstance(Context context) {
        if (instance == null)
            synchronized (ixvodorPrinterOperateAPI.class) {
                if (instance == null)
                    instance = new ixvodorPrinterOperateAPI(context);
            }
        return instance;
    }

    ixvodorPrinterConnectionHelper getConnectionHelper() {
        return connectionHelper;
    }

    public void setOutputDebugMessage(boolean outputDebugMessage) {
        connectionHelper.setOutputDebugMessage(outputDebugMessage);
    }

    public void setIPrinterConnectionInterface(IPrinterConnectionInterface l) {
        iPrinterConnectionInterface = l;
    }

    public void setIPrinterOperationInterface(IPrinterOperationInterface l) {
        iPrinterOperationInterface = l;
    }

    public void setIPrinterSetLabelParamInterface(IPrinterSetLabelParamInterface l) {
        iPrinterSetLabelParamInterface = l;
    }

    public IPrinterSetLabelParamInterface getIPrinterSetLabelParamInterface() {
        return iPrinterSetLabelParamInterface;
    }

    // ---- connection and search ----

    public void doOpenConnection(ixvodorPrinterOperatePrinterType type, Object device) {
        // A timeout of 0 is passed through as it is to openSocket.
        doOpenConnection(type, device, 0);
    }

    public void doOpenConnection(ixvodorPrinterOperatePrinterType type, Object device, int connectTimeout) {
        connectionHelper.openSocket(type, device, connectTimeout);
    }

    public void doCloseConnection() {
        connectionHelper.closeSocket();
    }

    public boolean isConnected() {
        return connectionHelper.isConnected();
    }

    public String getPrinterName() {
        return connectionHelper.getPrinterName();
    }

    public void doSearchWifi(Context context, WifiSearchHelper.SearchWifiListener l) {
        // The shared helper's context is replaced on every search call.
        connectionHelper.setContext(context);
        connectionHelper.doSearchWifi(l);
    }

    public void doSearchBluetooth(Context context, BluetoothSearchHelper.SearchBluetoothListener l) {
        connectionHelper.setContext(context);
        connectionHelper.doSearchBluetooth(l);
    }

    public boolean isSerialWorking() {
        return connectionHelper.isSerialPortWorking();
    }

    public boolean isCheckingConnection() {
        return connectionHelper.isCheckingConnection();
    }

    public void setPausedCheckConnection(boolean paused) {
        connectionHelper.setPausedCheckConnection(paused);
    }

    @Override
    public byte[] CheckPrinterAttributeEvent() {
        // New-protocol printers answer the status query; the others tell their paper in the shake hand.
        if (ixvodorPrinterManager.IsNewProtocolPrinter(getPrinterName()))
            return connectionHelper.SendByteData(STATUS_QUERY, 0, 0);
        // The helper is created on first use if no command has made it yet.
        return getOperateHelper().doOperatePrinterCommand(OperatePrinterType.operateShakeHand);
    }

    @Override
    public void PrinterDisconnectReason(PrinterDisconnectReason reason) {
        // A null caller interface drops disconnect events silently.
        if (iPrinterConnectionInterface != null)
            iPrinterConnectionInterface.OnPrinterDisconnectChangeListener(reason);
    }

    @Override
    public void UpdatePrinterConnection(boolean isConnected, Object object) {
        // Connection changes are forwarded as they come; SyncPrinterConnectionClass keeps only the
        // first one for its print.
        if (iPrinterConnectionInterface != null)
            iPrinterConnectionInterface.OnPrinterConnectionChangeListener(isConnected, object);
    }

    @Override
    public void OnPrinterAutoCheckStatusEvent(byte[] statusCode) {
        // The heartbeat only keeps the link: a job's runnable asks the printer's status itself.
    }

    // ---- settings of the next job ----

    public boolean isPrinting() {
        return isPrinting;
    }

    public int getPrintListCount() {
        return printListCount;
    }

    public void setPrintListCount(int printListCount) {
        this.printListCount = printListCount;
    }

    public int getPrintCounts() {
        return printCounts;
    }

    public void setPrintCounts(int printCounts) {
        this.printCounts = printCounts;
    }

    public boolean isHiddenPrintButton() {
        return isHiddenPrintButton;
    }

    public void setHiddenPrintButton(boolean hiddenPrintButton) {
        isHiddenPrintButton = hiddenPrintButton;
    }

    public int getDdfGap() {
        return ddfGap;
    }

    public int getPrintDirect() {
        return printDirect;
    }

    public int getDarkness() {
        return darkness;
    }

    public int getLabelCutType() {
        return labelCutType;
    }

    public boolean getLabelSave() {
        return labelSave;
    }

    public int getCardThickMode() {
        return cardThickMode;
    }

    public int getModelId() {
        return modelId;
    }

    public String getLabelName() {
        return labelName;
    }

    public LableClearanceType getLabelClearanceType() {
        return labelClearanceType;
    }

    public PrinterDPI getPrinterHorizontalDPI() {
        return printerHorizontalDPI;
    }

    public PrinterDPI getPrinterVerticalDPI() {
        return printerVerticalDPI;
    }

    // ---- commands and the print job ----

    public byte[] doOperatePrinterCommand(OperatePrinterType type, int value) {
        // The darkness value is recorded before the command is sent, so getDarkness returns it
        // whatever the printer replies.
        if (type == OperatePrinterType.operateDarkness) darkness = value;
        return getOperateHelper().doOperatePrinterCommand(type, value);
    }

    /**
     * Synchronized so that concurrent first calls still share a single helper.
     */
    synchronized ixvodorPrinterOperateHelper getOperateHelper() {
        if (operateHelper == null) operateHelper = new ixvodorPrinterOperateHelper(this);
        return operateHelper;
    }

    /** Reports a code of the running job to the caller's IPrinterOperationInterface. */
    public void callbackPrinterOperateInterface(int operateCode) {
        if (iPrinterOperationInterface != null)
            iPrinterOperationInterface.OnPrinterOperationEvent(operateCode);
    }

    /**
     * Prints printListCount labels × printCounts copies on the connected printer: the model's
     * runnable runs under the progress dialog while the heartbeat is paused.
     */
    public void doOperatePrinter(final Context context) {
        // A second call while a job runs returns at once, with no callback.
        if (isPrinting) return;
        isPrinting = true;
        // Paused here and resumed only in the job's finally, so the heartbeat stays off for
        // exactly the job's run.
        setPausedCheckConnection(true);
        final ixvodorPrinterOperateHelper helper = getOperateHelper();
        // The helper is prepared for a new job before the model's runnable is fetched for it.
        helper.startPrintJob();
        final Runnable runnable = ixvodorPrinterManager.getInstance().OperatePrinterRunnable(helper);
        // The dialog is cancelled when its job ends too: only a cancel while this job runs stops it.
        final AtomicBoolean isJobOver = new AtomicBoolean(false);
        final Runnable job = new Runnable() {
            @Override
            public void run() {
                try {
                    runnable.run();
                } finally {
                    isJobOver.set(true);
                    setPausedCheckConnection(false);
                    isPrinting = false;
                }
            }
        };
        // The dialog work is posted to the main looper, so doOperatePrinter can be called from any
        // thread.
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                // A non-Activity context gets no dialog: the job runs on a new plain thread, with
                // no pause or cancel.
                if (!(context instanceof Activity)) {
                    new Thread(job).start();
                    return;
                }
                Runnable pause = new Runnable() {
                    @Override
                    public void run() {
                        // Pause and restore only set the helper's pause flag; the runnable acts on
                        // it.
                        helper.setPausePrintThread(true);
                    }
                };
                Runnable restore = new Runnable() {
                    @Override
                    public void run() {
                        helper.setPausePrintThread(false);
                    }
                };
                android.content.DialogInterface.OnCancelListener cancel = new android.content.DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(android.content.DialogInterface dialog) {
                        if (!isJobOver.get()) helper.setStopPrintThread(true);
                    }
                };
                // Both variants receive the same job, cancel, pause and restore;
                // isHiddenPrintButton only selects progressRingNotButton over
                // progressRingShowAllButton.
                if (isHiddenPrintButton)
                    ixvodorPrinterAsyncProgress.progressRingNotButton(context, handler, "", "", "", job,
                            null, cancel, pause, null, restore, false);
                else
                    ixvodorPrinterAsyncProgress.progressRingShowAllButton(context, handler, "", "", "", job,
                            null, cancel, pause, restore);
            }
        });
    }
}
