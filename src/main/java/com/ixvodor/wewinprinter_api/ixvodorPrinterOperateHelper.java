package com.ixvodor.wewinprinter_api;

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

    private final ixvodorPrinterOperateAPI operateAPI;
    private DotArrayThreadClass dotArrayThreadClass;
    private int currPrintNum = 0;
    private int sendPrintNum = 0;
    private volatile boolean isPrinterAutoPause = false;
    private volatile boolean isPausePrintThread = false;
    private volatile boolean isStopPrintThread = false;
    private volatile boolean isStoppingPrintThread = false;
    private volatile boolean isUpdatingFirmware = false;

    /**
     * @param operateAPI the facade: the job's settings, the connection and the app's callbacks
     */
    public ixvodorPrinterOperateHelper(ixvodorPrinterOperateAPI operateAPI) {
        this.operateAPI = operateAPI;
    }

    //region 打印作业
    /**
     * Resets the job's counters and flags and starts the dot-array thread, which builds each
     * label's raster for the model's runnable to send.
     */
    public void startPrintJob() {
        isStopPrintThread = false;
        isStoppingPrintThread = false;
        isPausePrintThread = false;
        isPrinterAutoPause = false;
        currPrintNum = 0;
        sendPrintNum = 0;
        dotArrayThreadClass = new DotArrayThreadClass(this);
        dotArrayThreadClass.start();
    }

    public boolean isPrinting() {
        return operateAPI.isPrinting();
    }

    /**
     * The label of page index, asked from the app; null when there is none.
     */
    public ixvodorPrinterLabelParamHelper getLabelParam(int index) {
        ixvodorPrinterOperateAPI.IPrinterSetLabelParamInterface labelParamInterface = operateAPI.getIPrinterSetLabelParamInterface();
        return labelParamInterface == null ? null : labelParamInterface.OnSetLabelParamEvent(index);
    }

    public DotArrayThreadClass getDotArrayThreadClass() {
        return dotArrayThreadClass;
    }

    /**
     * Hands a runnable's result code (999 a sheet done, 0 all done, others see the runnables) on.
     */
    public void callbackPrinterOperateInterface(int code) {
        operateAPI.callbackPrinterOperateInterface(code);
    }

    public boolean isStopPrintThread() {
        return isStopPrintThread;
    }

    /**
     * A stop asked by the app: the runnable ends with 777 and, mid-job, cancels on the printer.
     */
    public void setStopPrintThread(boolean stopPrintThread) {
        isStopPrintThread = stopPrintThread;
        isStoppingPrintThread = stopPrintThread;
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
        int total = getPrintListCount() * getPrintCounts();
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
        return operateAPI.isConnected();
    }

    public boolean isCheckingConnection() {
        return operateAPI.isCheckingConnection();
    }

    public void setPausedCheckConnection(boolean pausedCheckConnection) {
        operateAPI.setPausedCheckConnection(pausedCheckConnection);
    }

    public boolean isSerialWorking() {
        return operateAPI.isSerialWorking();
    }

    public String getPrinterName() {
        return operateAPI.getPrinterName();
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
        byte[] reply = operateAPI.getConnectionHelper().SendByteData(buffer, receiveBytes, timeout);
        if (reply == null && isResend && isConnected())
            reply = operateAPI.getConnectionHelper().SendByteData(buffer, receiveBytes, timeout);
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

    //region 打印参数（取自operateAPI的当前设置）
    public ixvodorPrinterOperateAPI.PrinterDPI getPrinterHorizontalDPI() {
        return operateAPI.getPrinterHorizontalDPI();
    }

    public ixvodorPrinterOperateAPI.PrinterDPI getPrinterVerticalDPI() {
        return operateAPI.getPrinterVerticalDPI();
    }

    public String getLabelName() {
        return operateAPI.getLabelName();
    }

    public int getPrintListCount() {
        return operateAPI.getPrintListCount();
    }

    public int getPrintCounts() {
        return operateAPI.getPrintCounts();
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
        return operateAPI.getDdfGap();
    }

    public int getPrintDirect() {
        return operateAPI.getPrintDirect();
    }

    public int getModelId() {
        return operateAPI.getModelId();
    }

    public int getDarkness() {
        return operateAPI.getDarkness();
    }

    public ixvodorPrinterOperateAPI.LableClearanceType getLabelClearanceType() {
        return operateAPI.getLabelClearanceType();
    }

    public boolean getLabelSave() {
        return operateAPI.getLabelSave();
    }

    public int getLabelCutType() {
        return operateAPI.getLabelCutType();
    }

    public int getCardThickMode() {
        return operateAPI.getCardThickMode();
    }

    /**
     * Whether the job writes RFID tags: only when the dot-array thread queued RFID content.
     */
    public boolean isRFIDPrinter() {
        return dotArrayThreadClass != null && !dotArrayThreadClass.getRfidStringList().isEmpty();
    }

    public boolean isHiddenPrintButton() {
        return operateAPI.isHiddenPrintButton();
    }

    public boolean isUpdatingFirmware() {
        return isUpdatingFirmware;
    }

    public void setUpdatingFirmware(boolean updatingFirmware) {
        isUpdatingFirmware = updatingFirmware;
    }
    //endregion
}
