package com.ixvodor.wewinprinter_api;

import android.content.Context;

import com.ixvodor.wewinprinter_api.printer.DotArrayThreadClass;
import com.ixvodor.wewinprinter_api.printer.ixvodorPrinterManager;
import com.ixvodor.wewinprinter_utils.ixvodorPrinterLanguageHelper;

/**
 * State of one print job and the way to the printer: the settings the runnables read, the job
 * counters, pause and stop flags, the frames sent through the connection and the callbacks.
 */
public class ixvodorPrinterOperateHelper {

    public enum AsyncProcessTitle {
        waiting,
        pausing,
        printing
    }

    public enum AsyncProcessMessage {
        waiting,
        printed,
        preprint
    }

    private final ixvodorPrinterConnectionHelper connectionHelper;
    private ixvodorPrinterOperateAPI.IPrinterOperationInterface iPrinterOperationInterface;
    private ixvodorPrinterOperateAPI.IPrinterSetLabelParamInterface iPrinterSetLabelParamInterface;
    private DotArrayThreadClass dotArrayThreadClass;

    private ixvodorPrinterOperateAPI.PrinterDPI printerHorizontalDPI = ixvodorPrinterOperateAPI.PrinterDPI.DPI_203;
    private ixvodorPrinterOperateAPI.PrinterDPI printerVerticalDPI = ixvodorPrinterOperateAPI.PrinterDPI.DPI_203;
    private ixvodorPrinterOperateAPI.LableClearanceType labelClearanceType = ixvodorPrinterOperateAPI.LableClearanceType.ddf;
    private String labelName = "";
    private int printListCount = 0;
    private int printCounts = 1;
    private int currPrintNum = 0;
    private int sendPrintNum = 0;
    private int ddfGap = -1;
    private int printDirect = 0;
    private int modelId = 0;
    private int darkness = 0;
    private boolean labelSave = false;
    private int labelCutType = -1;
    private int cardThickMode = 0;
    private boolean isRFIDPrinter = false;
    private boolean isHiddenPrintButton = false;
    private volatile boolean isPrinting = false;
    private volatile boolean isPrinterAutoPause = false;
    private volatile boolean isPausePrintThread = false;
    private volatile boolean isStopPrintThread = false;
    private volatile boolean isStoppingPrintThread = false;
    private volatile boolean isUpdatingFirmware = false;

    public ixvodorPrinterOperateHelper(Context context) {
        connectionHelper = ixvodorPrinterConnectionHelper.getInstance(context);
    }

    //region 打印作业
    public void setIPrinterOperationInterface(ixvodorPrinterOperateAPI.IPrinterOperationInterface iPrinterOperationInterface) {
        this.iPrinterOperationInterface = iPrinterOperationInterface;
    }

    public void setIPrinterSetLabelParamInterface(ixvodorPrinterOperateAPI.IPrinterSetLabelParamInterface iPrinterSetLabelParamInterface) {
        this.iPrinterSetLabelParamInterface = iPrinterSetLabelParamInterface;
    }

    /**
     * Starts a job: the dot-array thread builds each label's raster while the model's runnable
     * sends them, both on worker threads. isPrinting() is true until the runnable ends.
     */
    public void startPrintThread() {
        isPrinting = true;
        isStopPrintThread = false;
        isStoppingPrintThread = false;
        isPausePrintThread = false;
        isPrinterAutoPause = false;
        currPrintNum = 0;
        sendPrintNum = 0;
        dotArrayThreadClass = new DotArrayThreadClass(this);
        dotArrayThreadClass.start();
        final Runnable runnable = ixvodorPrinterManager.getInstance().OperatePrinterRunnable(this);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    runnable.run();
                } finally {
                    isPrinting = false;
                }
            }
        }).start();
    }

    /**
     * The label the dot-array thread turns into a raster, asked from the app; null when there is
     * none.
     */
    public ixvodorPrinterLabelParamHelper getLabelParam(int index) {
        if (iPrinterSetLabelParamInterface == null) return null;
        return iPrinterSetLabelParamInterface.OnPrinterSetLabelParamEvent(index);
    }

    public DotArrayThreadClass getDotArrayThreadClass() {
        return dotArrayThreadClass;
    }

    /**
     * Hands a runnable's result code (999 a sheet done, 0 all done, others see the runnables) on.
     */
    public void callbackPrinterOperateInterface(int code) {
        if (iPrinterOperationInterface != null)
            iPrinterOperationInterface.OnPrinterOperationEvent(code);
    }

    public boolean isPrinting() {
        return isPrinting;
    }

    public boolean isStopPrintThread() {
        return isStopPrintThread;
    }

    /**
     * A stop asked by the app: the runnable ends with 777 and, mid-job, cancels on the printer.
     */
    public void setStopPrintThread(boolean stopPrintThread) {
        isStopPrintThread = stopPrintThread;
        isStoppingPrintThread = stopPrintThread && isPrinting;
    }

    public boolean isStoppingPrintThread() {
        return isStoppingPrintThread;
    }

    public boolean isPausePrintThread() {
        return isPausePrintThread;
    }

    public void setPausePrintThread(boolean pausePrintThread) {
        isPausePrintThread = pausePrintThread;
    }

    /**
     * Waits while the app holds the job paused; a stop ends the wait. The runnable, if given, runs
     * once when the wait begins.
     */
    public void pausedPrintThread(Runnable onPaused) {
        if (isPausePrintThread && onPaused != null) onPaused.run();
        while (isPausePrintThread && !isStopPrintThread) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    public boolean isPrinterAutoPause() {
        return isPrinterAutoPause;
    }

    public void setPrinterAutoPause(boolean printerAutoPause) {
        isPrinterAutoPause = printerAutoPause;
    }

    public String showAsyncProcessTitle(AsyncProcessTitle title) {
        boolean chinese = ixvodorPrinterLanguageHelper.getInstance().isChineseLanguage();
        switch (title) {
            case pausing:
                return chinese ? "打印已暂停" : "Printing paused";
            case printing:
                return chinese ? "正在打印" : "Printing";
            case waiting:
            default:
                return chinese ? "等待打印" : "Waiting to print";
        }
    }

    public String showAsyncProcessMessage(AsyncProcessMessage message) {
        boolean chinese = ixvodorPrinterLanguageHelper.getInstance().isChineseLanguage();
        int total = printListCount * printCounts;
        switch (message) {
            case printed:
                return chinese ? "已打印" + sendPrintNum + "张，共" + total + "张" : sendPrintNum + " of " + total + " printed";
            case preprint:
                return chinese ? "正在打印第" + currPrintNum + "张，共" + total + "张" : "Printing " + currPrintNum + " of " + total;
            case waiting:
            default:
                return chinese ? "正在生成打印数据..." : "Preparing print data...";
        }
    }
    //endregion

    //region 打印机通信
    public boolean isConnected() {
        return connectionHelper.isConnected();
    }

    public boolean isCheckingConnection() {
        return connectionHelper.isCheckingConnection();
    }

    public void setPausedCheckConnection(boolean pausedCheckConnection) {
        connectionHelper.setPausedCheckConnection(pausedCheckConnection);
    }

    public boolean isSerialWorking() {
        return connectionHelper.isSerialPortWorking();
    }

    public String getPrinterName() {
        return connectionHelper.getPrinterName();
    }

    public byte[] sendMessage(byte[] buffer) {
        return sendMessage(buffer, 0);
    }

    public byte[] sendMessage(byte[] buffer, int receiveBytes) {
        return sendMessage(buffer, receiveBytes, true, 0);
    }

    /**
     * Sends a frame and reads the reply (receiveBytes 0: as long as its header says).
     *
     * @param isResend send once more when no reply came
     * @param timeout  reply timeout in ms, 0 for the connection's default
     * @return the reply, or null
     */
    public byte[] sendMessage(byte[] buffer, int receiveBytes, boolean isResend, int timeout) {
        byte[] reply = connectionHelper.SendByteData(buffer, receiveBytes, timeout);
        if (reply == null && isResend && isConnected())
            reply = connectionHelper.SendByteData(buffer, receiveBytes, timeout);
        return reply;
    }

    /**
     * Checksum of a frame whose last byte is still 0: all its bytes then sum to 0 mod 256.
     */
    public byte getCheckNum(byte[] buffer) {
        int sum = 0;
        for (int i = 0; i < buffer.length - 1; i++) sum += buffer[i];
        return (byte) -sum;
    }

    public byte[] doOperatePrinterCommand(ixvodorPrinterOperateAPI.OperatePrinterType type) {
        return doOperatePrinterCommand(type, 0);
    }

    /**
     * Sends one printer command: old-protocol printers take "66 len tag value sum", new-protocol
     * printers "66 lenLo lenHi cmd sub value sum". The status query and the handshake are one
     * status frame on new-protocol printers.
     *
     * @return the printer's reply, or null
     */
    public byte[] doOperatePrinterCommand(ixvodorPrinterOperateAPI.OperatePrinterType type, int value) {
        boolean isNew = ixvodorPrinterManager.IsNewProtocolPrinter(getPrinterName());
        byte[] frame;
        switch (type) {
            case operateCheck:
                frame = isNew ? new byte[]{0x66, 6, 0, 0x10, 0, 0} : new byte[]{0x66, 4, (byte) 0xA1, 0};
                break;
            case operateShakeHand:
                frame = isNew ? new byte[]{0x66, 6, 0, 0x10, 0, 0} : new byte[]{0x66, 5, (byte) 0xA2, (byte) value, 0};
                break;
            case operateSendModelId:
                frame = isNew ? new byte[]{0x66, 7, 0, 0x1C, 0, (byte) value, 0} : new byte[]{0x66, 5, (byte) 0xA8, (byte) value, 0};
                break;
            case operateDarkness:
                frame = isNew ? new byte[]{0x66, 7, 0, 0x1C, 1, (byte) value, 0} : new byte[]{0x66, 5, (byte) 0xA3, (byte) value, 0};
                break;
            case operateTearPaper:
                frame = isNew ? new byte[]{0x66, 7, 0, 0x1C, 2, 0, 0} : new byte[]{0x66, 5, (byte) 0xA4, 0, 0};
                break;
            case operateManualCuttingPaper:
                frame = isNew ? new byte[]{0x66, 7, 0, 0x1C, 2, 1, 0} : new byte[]{0x66, 5, (byte) 0xA4, 1, 0};
                break;
            default:
                return null;
        }
        frame[frame.length - 1] = getCheckNum(frame);
        return sendMessage(frame, 0);
    }
    //endregion

    //region 打印参数
    public ixvodorPrinterOperateAPI.PrinterDPI getPrinterHorizontalDPI() {
        return printerHorizontalDPI;
    }

    public void setPrinterHorizontalDPI(ixvodorPrinterOperateAPI.PrinterDPI printerHorizontalDPI) {
        this.printerHorizontalDPI = printerHorizontalDPI;
    }

    public ixvodorPrinterOperateAPI.PrinterDPI getPrinterVerticalDPI() {
        return printerVerticalDPI;
    }

    public void setPrinterVerticalDPI(ixvodorPrinterOperateAPI.PrinterDPI printerVerticalDPI) {
        this.printerVerticalDPI = printerVerticalDPI;
    }

    public String getLabelName() {
        return labelName;
    }

    public void setLabelName(String labelName) {
        this.labelName = labelName == null ? "" : labelName;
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

    public int getCurrPrintNum() {
        return currPrintNum;
    }

    public void setCurrPrintNum(int currPrintNum) {
        this.currPrintNum = currPrintNum;
    }

    public int getSendPrintNum() {
        return sendPrintNum;
    }

    public void setSendPrintNum(int sendPrintNum) {
        this.sendPrintNum = sendPrintNum;
    }

    public int getDdfGap() {
        return ddfGap;
    }

    public void setDdfGap(int ddfGap) {
        this.ddfGap = ddfGap;
    }

    public int getPrintDirect() {
        return printDirect;
    }

    public void setPrintDirect(int printDirect) {
        this.printDirect = printDirect;
    }

    public int getModelId() {
        return modelId;
    }

    public void setModelId(int modelId) {
        this.modelId = modelId;
    }

    public int getDarkness() {
        return darkness;
    }

    public void setDarkness(int darkness) {
        this.darkness = darkness;
    }

    public ixvodorPrinterOperateAPI.LableClearanceType getLabelClearanceType() {
        return labelClearanceType;
    }

    public void setLabelClearanceType(ixvodorPrinterOperateAPI.LableClearanceType labelClearanceType) {
        this.labelClearanceType = labelClearanceType;
    }

    public boolean getLabelSave() {
        return labelSave;
    }

    public void setLabelSave(boolean labelSave) {
        this.labelSave = labelSave;
    }

    public int getLabelCutType() {
        return labelCutType;
    }

    public void setLabelCutType(int labelCutType) {
        this.labelCutType = labelCutType;
    }

    public int getCardThickMode() {
        return cardThickMode;
    }

    public void setCardThickMode(int cardThickMode) {
        this.cardThickMode = cardThickMode;
    }

    public boolean isRFIDPrinter() {
        return isRFIDPrinter;
    }

    public void setRFIDPrinter(boolean RFIDPrinter) {
        isRFIDPrinter = RFIDPrinter;
    }

    public boolean isHiddenPrintButton() {
        return isHiddenPrintButton;
    }

    public void setHiddenPrintButton(boolean hiddenPrintButton) {
        isHiddenPrintButton = hiddenPrintButton;
    }

    public boolean isUpdatingFirmware() {
        return isUpdatingFirmware;
    }

    public void setUpdatingFirmware(boolean updatingFirmware) {
        isUpdatingFirmware = updatingFirmware;
    }
    //endregion
}
