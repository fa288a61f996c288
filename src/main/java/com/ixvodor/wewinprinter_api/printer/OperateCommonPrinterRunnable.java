/*
 * Runs one print job on a worker thread. It waits for the printer connection and for bitmap
 * segments that a separate dot-array thread produces. Then, for each label, it checks printer
 * status, polls until the printer is idle, sends each segment as a position header followed by raw
 * bitmap bytes, and ends the label with a finish frame. All job state sits in the shared
 * ixvodorPrinterOperateHelper: counters, pause and stop flags, and the queues the dot-array thread
 * fills and this thread drains from the head. Every exit path reports its outcome through
 * callbackPrinterOperateInterface.
 */
package com.ixvodor.wewinprinter_api.printer;

import com.ixvodor.wewinprinter_api.ixvodorPrinterByteArrayHelper;
import com.ixvodor.wewinprinter_api.ixvodorPrinterOperateAPI;
import com.ixvodor.wewinprinter_api.ixvodorPrinterOperateHelper;
import com.ixvodor.wewinprinter_utils.ixvodorPrinterAsyncProgress;
import com.ixvodor.wewinprinter_utils.ixvodorPrinterByteHelper;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Random;

/**
 * 公用打印机操作线程
 */
class OperateCommonPrinterRunnable implements Runnable {

    /**
     * Holds all job state: connection flags, pause and stop requests, label counts, and the
     * dot-array thread whose queues this runnable consumes. It is set once in the constructor and
     * never replaced.
     */
    private ixvodorPrinterOperateHelper operateHelper;

    //region 操作打印机指令 operateCheckStatusCommand 根据打印机回执信息（检查打印机状态情况-判断是否有异常问题）
    private boolean operateCheckStatusCommand() {
        // Queries the printer before each label and returns false when printing must not go on,
        // after it has already reported the reason through the callback. It also sets the helper's
        // auto-pause flag, which run() reads to choose between pausing and retrying the same label
        // or aborting the job. Replies that are too short or carry an unexpected tag are not
        // treated as errors, so the method falls through and returns true.
        boolean operateRet = true;

        // Clears the flag left by the previous check, so a label that passes is not treated as
        // auto-paused because of an earlier failure.
        operateHelper.setPrinterAutoPause(false); //设置不用打印机自动暂停

        // Printers whose lowercased name starts with P1200_PRINTER skip both the status query and
        // the handshake and always pass.
        if (operateHelper.getPrinterName().toLowerCase(Locale.US).startsWith(ixvodorPrinterManager.P1200_PRINTER)) return operateRet; //P1200打印机跳过状态检查

        // A null reply means the command could not be exchanged, so code -1 is reported and the
        // check fails without touching the auto-pause flag, which makes run() abort.
        byte[] sendCheckBuff = operateHelper.doOperatePrinterCommand(ixvodorPrinterOperateAPI.OperatePrinterType.operateCheck);
        if (sendCheckBuff == null) { //打印机连接失败！
            operateHelper.callbackPrinterOperateInterface(-1);
            return false;
        }

        // A status reply must have at least 4 bytes and carry the tag 0xA1 in byte 2. Byte 3 is
        // the printer's status, and 0 means no error.
        if (sendCheckBuff.length >= 4) {
            if (sendCheckBuff[2] == ((byte) 0xA1)) {
                // The byte is sign-extended into an int, so any value from 0x80 to 0xFF becomes
                // negative, matches no case below and keeps the default code 5.
                int statusCode = sendCheckBuff[3];
                if (statusCode != 0) {
                    //将打印机状态码转换为回调状态码
                    int callBackStatusCode = 5;

                    // P30-family printers use their own mapping from status byte to callback code.
                    // Any status not listed, such as 8, keeps the default 5 and leaves auto-pause
                    // off, so run() aborts instead of retrying.
                    if (operateHelper.getPrinterName().toLowerCase(Locale.US).startsWith(ixvodorPrinterManager.P30_PRINTER)) {
                        switch (statusCode) {
                            case 6:
                                callBackStatusCode = 6;
                                // The statuses that set auto-pause here make run() sleep and retry
                                // the same label rather than end the job.
                                operateHelper.setPrinterAutoPause(true);
                                break;
                            case 7:
                                callBackStatusCode = 21;
                                break;
                            case 1:
                                callBackStatusCode = 17;
                                operateHelper.setPrinterAutoPause(true);
                                break;
                            case 2:
                                callBackStatusCode = 18;
                                break;
                            case 3:
                                callBackStatusCode = 15;
                                operateHelper.setPrinterAutoPause(true);
                                break;
                            case 4:
                                callBackStatusCode = 19;
                                operateHelper.setPrinterAutoPause(true);
                                break;
                            case 5:
                                callBackStatusCode = 20;
                                operateHelper.setPrinterAutoPause(true);
                                break;
                        }
                    } else {
                        // Mapping for all other printers. Statuses 6 and 7 are not listed here, so
                        // they report 5 and abort the job.
                        switch (statusCode) {
                            case 1:
                                callBackStatusCode = 6;
                                operateHelper.setPrinterAutoPause(true);
                                break;
                            case 2:
                                callBackStatusCode = 7;
                                break;
                            case 3:
                                callBackStatusCode = 8;
                                operateHelper.setPrinterAutoPause(true);
                                break;
                            case 4:
                                callBackStatusCode = 9;
                                operateHelper.setPrinterAutoPause(true);
                                break;
                            case 5:
                                callBackStatusCode = 10;
                                operateHelper.setPrinterAutoPause(true);
                                break;
                            case 8:
                                callBackStatusCode = 22;
                                operateHelper.setPrinterAutoPause(true);
                                break;
                        }
                    }
                    // Every nonzero status ends up here, whether or not auto-pause was set, so
                    // run() always sees false for it.
                    operateHelper.callbackPrinterOperateInterface(callBackStatusCode);
                    return false;
                } else {
                    // With status 0, a handshake query follows that returns the loaded label's
                    // name and remaining count. If the handshake reply is null or not exactly 26
                    // bytes, the check still passes.
                    sendCheckBuff = operateHelper.doOperatePrinterCommand(ixvodorPrinterOperateAPI.OperatePrinterType.operateShakeHand, 0); //检查打印机握手指令，标签匹配、用纸情况
                    if (sendCheckBuff != null) {
                        // In a 26-byte handshake reply, byte 5 is the name length (0xFF means no
                        // name), the name bytes start at byte 6, and bytes 20 (low) and 21 (high)
                        // hold the remaining label count.
                        if (sendCheckBuff.length == 26) {
                            if (sendCheckBuff[5] != ((byte) 0xFF)) {
                                // The length byte is masked to 0..255, and that many bytes are
                                // copied from offset 6 on.
                                byte[] recordDataBuff = new byte[sendCheckBuff[5] & 0xFF];
                                for (int i = 0; i < recordDataBuff.length; i++)
                                    recordDataBuff[i] = sendCheckBuff[6 + i];

                                // The printer-side name and the template name are both lowercased
                                // and stripped of spaces.
                                String shakeHandLabelName = ixvodorPrinterByteHelper.decode(ixvodorPrinterByteHelper.Bytes2HexString(recordDataBuff)).toLowerCase(Locale.US).replace(" ", "");

                                // An empty template name switches off the name comparison, but the
                                // label count is still checked.
                                String labelName = operateHelper.getLabelName().toLowerCase(Locale.US).replace(" ", "");
                                if (!labelName.isEmpty()) {
                                    // For P30 printers reporting a name that starts with "vd",
                                    // only the template name's part before the first dash is
                                    // compared. For example, a template named "ab-12" is reduced
                                    // to "ab" and matches any reported name that starts with "ab".
                                    if ((operateHelper.getPrinterName().toLowerCase(Locale.US).startsWith(ixvodorPrinterManager.P30_PRINTER) && (shakeHandLabelName.startsWith("vd") && labelName.indexOf("-") >= 0))) //VD纸带型号兼容
                                        labelName = labelName.substring(0, labelName.indexOf("-"));
                                    // A prefix match is enough, so a reported "ab12x" matches the
                                    // template "ab12". A mismatch reports code 16 and leaves
                                    // auto-pause off, which aborts the job.
                                    if (!shakeHandLabelName.startsWith(labelName)) { //纸张模板不匹配！
                                        System.out.println("\u6807\u7b7e\u540d\u4e0e\u6a21\u677f\u540d\u4e0d\u7b26\uff01");
                                        operateHelper.callbackPrinterOperateInterface(16);
                                        return false;
                                    }
                                }

                                // The count is little-endian. If byte 20 is 0x10 and byte 21 is
                                // 0x01, the count is 0x0110 = 272. Only 0 is treated as empty.
                                int labelCount = ((sendCheckBuff[21] << 8) & 0xFF00) | (sendCheckBuff[20] & 0xFF);
                                if (labelCount == 0) { //标签已用完！
                                    System.out.println("\u6807\u7b7e\u5df2\u7528\u5b8c\uff01");
                                    operateHelper.setPrinterAutoPause(true);
                                    // An empty roll sets auto-pause, so run() keeps retrying this
                                    // label until a later check passes or the job is stopped.
                                    operateHelper.callbackPrinterOperateInterface(15);
                                    return false;
                                }
                            }
                        }
                    }
                }
            }
        }
        // Still true here, so any path that did not return false earlier counts as a pass.
        return operateRet;
    }

    /**
     * Only stores the helper. The work starts when a thread calls run().
     */
    public OperateCommonPrinterRunnable(ixvodorPrinterOperateHelper operateHelper) {
        this.operateHelper = operateHelper;
    }

    //endregion

    public void run() {
        // Any uncaught exception in the stages below is caught at the bottom of this block and
        // reported as code 2.
        try {
            //region 第1步：主线程等待连接打印机值返回
            int operateConnectCount = 0;
            // Waits up to about one second for the connection: ten sleeps of 100 ms. On the
            // eleventh pass, with the counter at 10 and still not connected, code 23 is reported.
            // A stop request seen during the wait reports 777 instead.
            while (!operateHelper.isConnected() && operateConnectCount <= 10) {
                if (operateHelper.isStopPrintThread()) {//检测程序请求取消打印任务

                    System.out.println("\u7a0b\u5e8f\u8bf7\u6c42\u53d6\u6d88\u6253\u5370\u64cd\u4f5c\uff01");

                    operateHelper.callbackPrinterOperateInterface(777);
                    return;
                } else {
                    if (operateConnectCount == 10) {
                        System.out.println("\u6253\u5370\u673a\u8fde\u63a5\u5f02\u5e38\uff01");
                        operateHelper.callbackPrinterOperateInterface(23);
                        return;
                    }
                    operateConnectCount += 1;
                    try {
                        Thread.sleep(100);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            //endregion

            if (operateHelper.isCheckingConnection()) {
                // A connection check that is still running blocks the job. The loop polls every 10
                // ms with no time limit, and only a stop request gets out of it early.
                while (true) { //等待查询连接操作完成
                    if (!operateHelper.isCheckingConnection()) break;
                    if (operateHelper.isStopPrintThread()) { //检测程序请求取消打印任务
                        System.out.println("\u7a0b\u5e8f\u8bf7\u6c42\u53d6\u6d88\u6253\u5370\u64cd\u4f5c\uff01");
                        operateHelper.callbackPrinterOperateInterface(777);
                        return;
                    }
                    try {
                        Thread.sleep(10);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            // If the serial channel is busy with another operation, the job ends with code 41
            // before anything is sent.
            if (operateHelper.isSerialWorking()) { //串口正被占用！
                System.out.println("\u6253\u5370\u673a\u4e32\u53e3\u88ab\u5360\u7528\uff01");
                operateHelper.callbackPrinterOperateInterface(41);
                return;
            }

            //region 第2步：判断点阵生成是否完成（未完成等待完成）
            boolean printWait = true;
            // Leaves this stage once at least 5 rendered labels are queued, or once fewer than 5
            // labels are left and at least one is ready. For example, with 3 labels and
            // currPrintNum 0, one ready label is enough, while with 20 labels it waits for 5.
            while (printWait) {
                if (operateHelper.getDotArrayThreadClass().getPrintWaitCount() < 5) {
                    if (operateHelper.isStopPrintThread()) { //检测程序请求取消打印任务
                        System.out.println("\u7a0b\u5e8f\u8bf7\u6c42\u53d6\u6d88\u6253\u5370\u64cd\u4f5c\uff01");
                        operateHelper.callbackPrinterOperateInterface(777);
                        return;
                    } else {
                        // The progress title and message are written into static fields of
                        // ixvodorPrinterAsyncProgress on every 5 ms pass while waiting.
                        ixvodorPrinterAsyncProgress.showTitle = operateHelper.showAsyncProcessTitle(ixvodorPrinterOperateHelper.AsyncProcessTitle.waiting);
                        ixvodorPrinterAsyncProgress.showMessage = operateHelper.showAsyncProcessMessage(ixvodorPrinterOperateHelper.AsyncProcessMessage.waiting);
                        if ((operateHelper.getPrintListCount() - operateHelper.getCurrPrintNum() < 5) && (operateHelper.getDotArrayThreadClass().getPrintWaitCount() > 0))
                            printWait = false;
                        else printWait = true;
                    }
                } else printWait = false;

                if (printWait) {
                    try {
                        Thread.sleep(5);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // The pause button is refreshed once, with the current pause state, unless the
                    // helper hides it.
                    if (!operateHelper.isHiddenPrintButton()) {
                        ixvodorPrinterAsyncProgress.refreshProgressButton(operateHelper.isPausePrintThread());
                    }
                    break;
                }
            }
            //endregion

            //region 第3步：开始执行打印操作
            for (int i = 0; i < operateHelper.getPrintListCount(); i++) {
                // currPrintNum is 1-based and is set before the pause check, so the progress code
                // and the last-label test below see the label about to print.
                operateHelper.setCurrPrintNum(i + 1);
                // Every pass runs through this call first, including passes that repeat the same
                // index after an auto-pause.
                operateHelper.pausedPrintThread(null); //检测程序员请求暂停打印作业

                //region 检测程序员请求取消打印作业
                if (operateHelper.isStopPrintThread()) {//检测程序请求取消打印任务
                    System.out.println("\u7a0b\u5e8f\u8bf7\u6c42\u53d6\u6d88\u6253\u5370\u64cd\u4f5c\uff01");
                    // A stop request seen at the top of a label reports -1 here, while the waits
                    // elsewhere report 777.
                    operateHelper.callbackPrinterOperateInterface(-1);
                    return;
                }
                //endregion

                if ((operateHelper.getCurrPrintNum() == operateHelper.getPrintListCount()) && (!operateHelper.isPausePrintThread())) {
                    // On the last label, when not paused, the progress button is hidden before
                    // printing starts.
                    ixvodorPrinterAsyncProgress.hiddenProgressButton();
                }
                //region 等待点阵生成完成后，才进行向打印机发送打印指令
                while (true) {
                    // Blocks until the dot-array thread has at least one rendered label waiting,
                    // checking every 5 ms for a stop request and for the producer thread ending.
                    if ((operateHelper.getDotArrayThreadClass().getPrintWaitCount() != 0) && (operateHelper.getDotArrayThreadClass().getCurrDotByteArrayList().size() != 0))
                        break;
                    else {
                        //region 检测程序员请求取消打印作业
                        if (operateHelper.isStopPrintThread()) {
                            System.out.println("\u7a0b\u5e8f\u8bf7\u6c42\u53d6\u6d88\u6253\u5370\u64cd\u4f5c\uff01");
                            operateHelper.callbackPrinterOperateInterface(777);
                            return;
                        }
                        //endregion
                        if (!operateHelper.getDotArrayThreadClass().isDotArrayThreadRunning()) {
                            //region 点阵生成线程已终止异常退出
                            System.out.println("\u70b9\u9635\u751f\u6210\u7ebf\u7a0b\u5df2\u7ec8\u6b62\uff0c\u5f02\u5e38\u9000\u51fa\uff01");
                            // If the producer has stopped and nothing is queued, no more data can
                            // arrive, so the job fails with -1.
                            operateHelper.callbackPrinterOperateInterface(-1);
                            return;
                            //endregion异常退出
                        }
                        ixvodorPrinterAsyncProgress.showTitle = operateHelper.showAsyncProcessTitle(ixvodorPrinterOperateHelper.AsyncProcessTitle.waiting);
                        ixvodorPrinterAsyncProgress.showMessage = operateHelper.showAsyncProcessMessage(ixvodorPrinterOperateHelper.AsyncProcessMessage.waiting);

                        try {
                            Thread.sleep(5);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                //endregion等待点阵生成完成后，才进行向打印机发送打印指令

                //region 判断取处理是RFID打印机，还是实时打印机操作处理
                boolean isHasPrintData;
                // For RFID printers, a pending RFID string also counts as print data, even when no
                // bitmap is queued.
                if (operateHelper.isRFIDPrinter()) {
                    isHasPrintData = operateHelper.getDotArrayThreadClass().getRfidStringList().size() != 0 || operateHelper.getDotArrayThreadClass().getCurrDotByteArrayList().size() != 0;
                } else {
                    isHasPrintData = operateHelper.getDotArrayThreadClass().getCurrDotByteArrayList().size() != 0;
                }
                //endregion判断取处理是RFID打印机，还是实时打印机操作处理

                if (!isHasPrintData) { //判断是否有打印数据
                    System.out.println("\u65e0\u6253\u5370\u5185\u5bb9\uff01");
                    // Code 14 ends the job when there is nothing to print for this label.
                    operateHelper.callbackPrinterOperateInterface(14);
                    return;
                }

                System.out.println("======\u6253\u5370\u7b2c" + (i + 1) + "\u5f20\uff0c\u5f00\u59cb======");

                //region 打印数据前，检查打印机状态信息
                boolean isPausePrint;
                // An auto-paused failure keeps the label pending. Any other failure returns at
                // once, because the check already sent its callback code.
                if (!operateCheckStatusCommand()) { //打印机状态异常
                    if (operateHelper.isPrinterAutoPause()) {
                        if (!operateHelper.isPausePrintThread())
                            System.out.println("\u6253\u5370\u673a\u8bf7\u6c42\u6682\u505c\u6253\u5370\u64cd\u4f5c\uff01");
                        isPausePrint = true;
                    } else {
                        System.out.println("\u6253\u5370\u673a\u5f02\u5e38\uff0c\u8bf7\u68c0\u67e5\u6253\u5370\u673a\uff01");
                        // No callback is sent here, because operateCheckStatusCommand already
                        // reported the status.
                        return;
                    }
                } else { //打印机状态正常
                    // When the status is healthy again while the job is still flagged as paused,
                    // and the pause did not come from the printer, code 36 is reported. P1200
                    // printers never get this code because their check always passes.
                    if ((operateHelper.isPausePrintThread()) && (!operateHelper.isPrinterAutoPause()) && (!operateHelper.getPrinterName().toLowerCase(Locale.US).startsWith(ixvodorPrinterManager.P1200_PRINTER))) {
                        System.out.println("\u6253\u5370\u673a\u8bf7\u6c42\u6062\u590d\u6253\u5370\u64cd\u4f5c\uff01");
                        operateHelper.callbackPrinterOperateInterface(36);
                    }
                    isPausePrint = false;
                }
                //endregion打印数据前，检查打印机状态信息

                if (!isPausePrint) { //打印机状态正常-允许打印
                    // The gap-positioning frame is sent once, before the first label, and only
                    // when ddfGap is not negative. Its layout is 'f', length 8, tag 0xA7, a 2-byte
                    // label offset, a 2-byte gap and a checksum.
                    if ((operateHelper.getDdfGap() >= 0) && (i == 0)) { //首次打印
                        byte[] ddfOperByteBuff;
                        ddfOperByteBuff = new byte[8];

                        //设置命令类型（疑问）
                        ddfOperByteBuff[0] = 'f';

                        //设置命令长度(2个字节)
                        ddfOperByteBuff[1] = 8;

                        //设置命令标记（间隙定位值）
                        ddfOperByteBuff[2] = (byte) 0xA7;

                        //根据打印方向取标签矩形坐标
                        int intTempParam = (operateHelper.getPrintDirect() == 0 || operateHelper.getPrintDirect() == 2) ? operateHelper.getDotArrayThreadClass().getLabelRectangleList().get(i)[1] : operateHelper.getDotArrayThreadClass().getLabelRectangleList().get(i)[0];

                        // Values above 0xFF are written with the two helper bytes swapped, low
                        // byte first. If the helper yields {0x01, 0x2C} for 300, byte 3 gets 0x2C
                        // and byte 4 gets 0x01. Values up to 0xFF use the single first byte, with
                        // zero after it.
                        byte[] byteTempParam = ixvodorPrinterByteHelper.HexString2Bytes(ixvodorPrinterByteHelper.Integer2HexString(intTempParam));
                        if (intTempParam > 0xFF) {
                            ddfOperByteBuff[3] = byteTempParam[1];
                            ddfOperByteBuff[4] = byteTempParam[0];
                        } else {
                            ddfOperByteBuff[3] = byteTempParam[0];
                            ddfOperByteBuff[4] = 0;
                        }

                        //操作参数（间隙长度）
                        byteTempParam = ixvodorPrinterByteHelper.HexString2Bytes(ixvodorPrinterByteHelper.Integer2HexString(operateHelper.getDdfGap()));
                        // The gap uses the same two-byte encoding as the offset above, in bytes 5
                        // and 6.
                        if (operateHelper.getDdfGap() > 0xFF) {
                            ddfOperByteBuff[5] = byteTempParam[1];
                            ddfOperByteBuff[6] = byteTempParam[0];
                        } else {
                            ddfOperByteBuff[5] = byteTempParam[0];
                            ddfOperByteBuff[6] = 0;
                        }

                        //设置校验码
                        ddfOperByteBuff[7] = operateHelper.getCheckNum(ddfOperByteBuff);

                        //发送命令
                        byte[] recordDataBuff = operateHelper.sendMessage(ddfOperByteBuff);
                        // The gap frame's reply content is not inspected. Only a null reply aborts
                        // the job with -1.
                        if (recordDataBuff == null) {
                            operateHelper.callbackPrinterOperateInterface(-1);
                            return;
                        }
                    }

                    //通过定时查询打印机打印情况，以判断打印机是否打印完毕
                    byte[] sendDataBuff = new byte[4];
                    //设置命令类型（疑问）
                    sendDataBuff[0] = 'f';

                    //设置命令长度(2个字节)
                    sendDataBuff[1] = 4;

                    //设置命令标记（查询打印机标记）
                    sendDataBuff[2] = (byte) 0xAE;

                    //设置校验码
                    sendDataBuff[3] = operateHelper.getCheckNum(sendDataBuff);

                    //region 通过定时查询打印机打印情况，以判断打印机是否打印完毕
                    byte[] sendBuff;
                    // The 4-byte 0xAE query is repeated every 10 ms until the printer reports it
                    // is idle (status 0), reports a cancel, or stops answering.
                    boolean isOperateSuccess;

                    // Once set, the flag stays true for the rest of this label's polling, so the
                    // progress text keeps showing the busy or paused state.
                    boolean isPreBusy = false; //打印机是否返回过忙状态

                    while (true) {
                        //region 检测程序员请求取消打印模板操作
                        if (operateHelper.isStopPrintThread()) {
                            System.out.println("\u7a0b\u5e8f\u8bf7\u6c42\u53d6\u6d88\u6253\u5370\u64cd\u4f5c\uff01");
                            operateHelper.callbackPrinterOperateInterface(777);
                            return;
                        }
                        //endregion

                        sendBuff = operateHelper.sendMessage(sendDataBuff, 0, false, 0);

                        //region 未延迟处理查询指令
                        int currendCount = 5;
                        // A null reply is retried up to five more times. The last retry uses the
                        // one-argument sendMessage instead of the four-argument form. If every
                        // retry fails, sendBuff stays null.
                        while (sendBuff == null) {
                            if (currendCount <= 0) break;
                            //region 检测程序员请求取消打印模板操作
                            if (operateHelper.isStopPrintThread()) {
                                System.out.println("\u7a0b\u5e8f\u8bf7\u6c42\u53d6\u6d88\u6253\u5370\u64cd\u4f5c\uff01");
                                operateHelper.callbackPrinterOperateInterface(777);
                                return;
                            } else {
                                if (currendCount == 1)
                                    sendBuff = operateHelper.sendMessage(sendDataBuff);
                                else
                                    sendBuff = operateHelper.sendMessage(sendDataBuff, 0, false, 0);
                                currendCount -= 1;
                            }
                            //endregion
                        }
                        //endregion

                        if (sendBuff != null) {
                            if (sendBuff.length >= 4) {
                                if (sendBuff[2] == ((byte) 0xAE)) {
                                    // Status 0 ends polling, 2 means the printer cancelled and
                                    // ends the job with 30, and 1 (busy) or any other value keeps
                                    // polling.
                                    switch (sendBuff[3]) {
                                        case 0x00: //打印完成
                                            isOperateSuccess = true;
                                            if ((operateHelper.getCurrPrintNum() == operateHelper.getPrintListCount()) && (!operateHelper.isPausePrintThread()))
                                                ixvodorPrinterAsyncProgress.hiddenProgressButton();
                                            break;
                                        case 0x02: //取消打印
                                            System.out.println("\u6253\u5370\u673a\u8bf7\u6c42\u53d6\u6d88\u6253\u5370\u64cd\u4f5c\uff01");
                                            operateHelper.callbackPrinterOperateInterface(30);
                                            return;
                                        case 0x01: //打印暂停-忙
                                            isPreBusy = true;
                                            isOperateSuccess = false;
                                            break;
                                        default:
                                            isOperateSuccess = false;
                                            break;
                                    }
                                    if (isOperateSuccess)
                                        break;
                                }
                            }
                            // While the printer is busy, the progress text shows paused or
                            // waiting, depending on the job's pause flag.
                            if (isPreBusy) {
                                if (operateHelper.isPausePrintThread()) {
                                    ixvodorPrinterAsyncProgress.showTitle = operateHelper.showAsyncProcessTitle(ixvodorPrinterOperateHelper.AsyncProcessTitle.pausing);
                                    ixvodorPrinterAsyncProgress.showMessage = operateHelper.showAsyncProcessMessage(ixvodorPrinterOperateHelper.AsyncProcessMessage.printed);
                                } else {
                                    ixvodorPrinterAsyncProgress.showTitle = operateHelper.showAsyncProcessTitle(ixvodorPrinterOperateHelper.AsyncProcessTitle.waiting);
                                    ixvodorPrinterAsyncProgress.showMessage = operateHelper.showAsyncProcessMessage(ixvodorPrinterOperateHelper.AsyncProcessMessage.waiting);
                                }
                            }
                        } else {
                            // Polling stops as soon as all retries return null. The null sendBuff
                            // is then reported as -1 just after the loop.
                            isOperateSuccess = false;
                            break;
                        }
                        try {
                            Thread.sleep(10);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    //endregion通过定时查询打印机打印情况，以判断打印机是否打印完毕

                    if (sendBuff == null) {
                        operateHelper.callbackPrinterOperateInterface(-1);
                        return;
                    }
                    // This branch is taken only if polling ended without a success flag, and it
                    // reports code 12.
                    if (!isOperateSuccess) {//打印指令响应状态
                        System.out.println("\u6253\u5370\u673a\u7e41\u5fd9\uff01");
                        operateHelper.callbackPrinterOperateInterface(12);
                        return;
                    } else { //打印指令响应成功
                        // The printing or paused text is set before the segments are sent.
                        if (operateHelper.isPausePrintThread()) {
                            ixvodorPrinterAsyncProgress.showTitle = operateHelper.showAsyncProcessTitle(ixvodorPrinterOperateHelper.AsyncProcessTitle.pausing);
                            ixvodorPrinterAsyncProgress.showMessage = operateHelper.showAsyncProcessMessage(ixvodorPrinterOperateHelper.AsyncProcessMessage.printed);
                        } else {
                            ixvodorPrinterAsyncProgress.showTitle = operateHelper.showAsyncProcessTitle(ixvodorPrinterOperateHelper.AsyncProcessTitle.printing);
                            ixvodorPrinterAsyncProgress.showMessage = operateHelper.showAsyncProcessMessage(ixvodorPrinterOperateHelper.AsyncProcessMessage.preprint);
                        }
                        //region send the data to printer
                        if (operateHelper.getDotArrayThreadClass().getCurrDotByteArrayList().size() <= 0) {
                            // The status check and polling may take time, so the queue is checked
                            // again right before it is consumed.
                            System.out.println("\u70b9\u9635\u7f3a\u5931\uff0c\u5f02\u5e38\u9000\u51fa\uff01");
                            operateHelper.callbackPrinterOperateInterface(-1);
                            return;
                        }

                        // Only the head entry of the queue is used. It is the list of bitmap
                        // segments that make up this label.
                        ArrayList<ixvodorPrinterByteArrayHelper> exeArrayList = operateHelper.getDotArrayThreadClass().getCurrDotByteArrayList().get(0);
                        // An empty or null entry is dropped and the wait count is lowered. The
                        // loop then moves to the next index without sending any frames or a finish
                        // frame for this one.
                        if (exeArrayList == null || exeArrayList.size() <= 0) {
                            operateHelper.getDotArrayThreadClass().getCurrDotByteArrayList().remove(0);
                            operateHelper.getDotArrayThreadClass().setPrintWaitCount(operateHelper.getDotArrayThreadClass().getPrintWaitCount() - 1);
                            continue;
                        }

                        // Retry budget for a failed header: up to 5 resends of the same segment.
                        // After that the counter is reset and the next segment is tried.
                        int currendCount = 5;

                        // Stepping j back by one repeats the same segment on the next pass, so a
                        // segment is only left behind when it succeeds or its header retries are
                        // used up.
                        for (int j = 0; j < exeArrayList.size(); j++) {
                            ixvodorPrinterByteArrayHelper exeSendData = exeArrayList.get(j);

                            // The 10-byte 0xAA header gives the segment's position and size. Left
                            // and width are sent in bytes (pixels / 8), while top and height stay
                            // in pixel rows.
                            sendDataBuff = new byte[10];

                            //设置命令类型【主命令】
                            sendDataBuff[0] = 'f';

                            //设置命令长度
                            sendDataBuff[1] = 10;

                            //设置命令标记【命令标识】
                            sendDataBuff[2] = (byte) 0xAA;

                            //region 参数1：取左标
                            sendDataBuff[3] = (byte) ((exeSendData.getLeft() / 8) & 0xFF);
                            //endregion参数1：取左标

                            //region 参数2：取上标
                            int intTempParam = exeSendData.getTop();
                            // Top uses the same swapped two-byte encoding as the gap frame.
                            byte[] byteTempParam = ixvodorPrinterByteHelper.HexString2Bytes(ixvodorPrinterByteHelper.Integer2HexString(intTempParam));
                            if (intTempParam > 0xFF) {
                                sendDataBuff[4] = byteTempParam[1];
                                sendDataBuff[5] = byteTempParam[0];
                            } else {
                                sendDataBuff[4] = byteTempParam[0];
                                sendDataBuff[5] = 0;
                            }
                            //endregion参数2：取上标

                            //region 参数3：图片宽度
                            intTempParam = exeSendData.getWidth() / 8;
                            // Width is rounded up to whole bytes. For example, 100 pixels gives 12
                            // and then 13 bytes, because 100 % 8 = 4.
                            if ((exeSendData.getWidth() % 8) > 0) intTempParam = intTempParam + 1;
                            sendDataBuff[6] = (byte) (intTempParam & 0xFF);
                            //endregion参数3：图片宽度

                            //region 参数4：图片高度
                            intTempParam = exeSendData.getHeight();
                            // Height is encoded like top, low byte first when above 0xFF.
                            byteTempParam = ixvodorPrinterByteHelper.HexString2Bytes(ixvodorPrinterByteHelper.Integer2HexString(intTempParam));
                            if (intTempParam > 0xFF) {
                                sendDataBuff[7] = byteTempParam[1];
                                sendDataBuff[8] = byteTempParam[0];
                            } else {
                                sendDataBuff[7] = byteTempParam[0];
                                sendDataBuff[8] = 0;
                            }
                            //endregion参数4：图片高度

                            //设置校验码
                            sendDataBuff[9] = operateHelper.getCheckNum(sendDataBuff);

                            //执行打印机命令数据发送
                            boolean isResend;
                            // isResend stays true unless the reply carries the tag 0xAA with
                            // status 0. A reply with another tag therefore counts as a failed
                            // header.
                            isResend = true;
                            sendBuff = operateHelper.sendMessage(sendDataBuff);
                            if (sendBuff != null) {
                                if (sendBuff.length > 2 && sendBuff[2] == ((byte) 0xAA)) {
                                    if (sendBuff.length <= 3 || sendBuff[3] != 0)
                                        isResend = true; //串口数据打印机内部写入失败
                                    else isResend = false;
                                }
                            } else {
                                // A null reply to the header is treated as a lost connection and
                                // ends the job with -1, without retrying.
                                operateHelper.callbackPrinterOperateInterface(-1);
                                return;
                            }

                            //判断坐标信息发送成功处理点阵数据
                            if (!isResend) {
                                // The bitmap is sent only after its header has been accepted.
                                boolean isReSendOperation = true;

                                byte[] mBitmapData = exeSendData.getByteArray();

                                // The declared length includes the 4-byte prefix. A 100-byte
                                // bitmap gives a 104-byte frame. This frame carries no
                                // command-length byte and no checksum.
                                int sendBuffLength = (mBitmapData.length + 4);
                                sendDataBuff = new byte[sendBuffLength];
                                //设置命令类型【主命令】
                                sendDataBuff[0] = 'f';

                                //设置命令标记【命令标识】
                                sendDataBuff[1] = (byte) 0xAB;

                                //设置交易数据包长度
                                byteTempParam = ixvodorPrinterByteHelper.HexString2Bytes(ixvodorPrinterByteHelper.Integer2HexString(sendBuffLength));
                                // The frame length is written into bytes 2 and 3, with the same
                                // low-byte-first rule.
                                if (sendBuffLength > 0xFF) {
                                    sendDataBuff[2] = byteTempParam[1];
                                    sendDataBuff[3] = byteTempParam[0];
                                } else {
                                    sendDataBuff[2] = byteTempParam[0];
                                    sendDataBuff[3] = 0;
                                }

                                //执行数据拷贝
                                int tempCount = 4;
                                // Copies the bitmap right after the 4-byte prefix.
                                for (int k = 0; k < mBitmapData.length; k++) {
                                    sendDataBuff[tempCount] = mBitmapData[k];
                                    tempCount += 1;
                                }

                                //执行打印机命令数据发送
                                sendBuff = operateHelper.sendMessage(sendDataBuff);
                                // The bitmap is accepted only when the reply carries the tag 0xAB
                                // with status 0.
                                if (sendBuff != null) {
                                    if (sendBuff.length > 2 && sendBuff[2] == ((byte) 0xAB)) {
                                        if (sendBuff.length <= 3 || sendBuff[3] != 0)
                                            isReSendOperation = true; //串口数据打印机内部写入失败
                                        else isReSendOperation = false; //成功处理数据
                                    }
                                } else {
                                    // A null reply only aborts the job when the helper also
                                    // reports it is disconnected. Otherwise the segment is
                                    // retried.
                                    if (!operateHelper.isConnected()) {
                                        operateHelper.callbackPrinterOperateInterface(-1);
                                        return;
                                    }
                                    isReSendOperation = true;
                                }

                                // A failed bitmap resends its header and then its data, with no
                                // retry limit. Only a stop request (777) or a disconnect ends the
                                // loop.
                                if (isReSendOperation) {
                                    if (operateHelper.isStopPrintThread()) {
                                        System.out.println("\u7a0b\u5e8f\u8bf7\u6c42\u53d6\u6d88\u6253\u5370\u64cd\u4f5c\uff01");
                                        operateHelper.callbackPrinterOperateInterface(777);
                                        return;
                                    }
                                    // Waits a random 0 to 40 ms, in steps of 10, before the
                                    // repeat, and sets the header budget to 4 for the next
                                    // attempt.
                                    j = (j - 1);
                                    try {
                                        Thread.sleep(new Random().nextInt(5) * 10);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    currendCount = 4;
                                } else currendCount = 5;
                            } else {
                                // A rejected header is retried while the budget lasts. When it
                                // reaches 0, the budget goes back to 5 and the loop moves on to
                                // the next segment.
                                if (currendCount > 0) {
                                    j = (j - 1);
                                    currendCount -= 1;
                                    try {
                                        Thread.sleep(new Random().nextInt(5) * 10);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                } else currendCount = 5;
                            }
                        }
                        //endregion send the data to printer

                        //region send the print finished flag
                        int mCount = operateHelper.getPrintListCount();

                        // The 9-byte 0xAD frame closes the label. It holds the total label count,
                        // the copies per label, a last-label flag (1 only when currPrintNum equals
                        // the list size) and a checksum.
                        sendDataBuff = new byte[9];
                        //设置命令类型【主命令】
                        sendDataBuff[0] = 'f';

                        //设置命令长度
                        sendDataBuff[1] = 9;

                        //设置命令标识【命令标识】
                        sendDataBuff[2] = (byte) 0xAD;

                        //设置参数1：标签总数
                        byte[] byteTempParam = ixvodorPrinterByteHelper.HexString2Bytes(ixvodorPrinterByteHelper.Integer2HexString(mCount));
                        // The label total and the copy count use the low-byte-first encoding in
                        // bytes 3-4 and 5-6.
                        if (mCount > 0xFF) {
                            sendDataBuff[3] = byteTempParam[1];
                            sendDataBuff[4] = byteTempParam[0];
                        } else {
                            sendDataBuff[3] = byteTempParam[0];
                            sendDataBuff[4] = 0;
                        }

                        //设置参数2：单张打印份数
                        byteTempParam = ixvodorPrinterByteHelper.HexString2Bytes(ixvodorPrinterByteHelper.Integer2HexString(operateHelper.getPrintCounts()));
                        if (operateHelper.getPrintCounts() > 0xFF) {
                            sendDataBuff[5] = byteTempParam[1];
                            sendDataBuff[6] = byteTempParam[0];
                        } else {
                            sendDataBuff[5] = byteTempParam[0];
                            sendDataBuff[6] = 0;
                        }

                        //设置参数3：是否末张标志
                        sendDataBuff[7] = (byte) (operateHelper.getCurrPrintNum() == operateHelper.getPrintListCount() ? 1 : 0);

                        //设置检验码
                        sendDataBuff[8] = operateHelper.getCheckNum(sendDataBuff);

                        //执行发送处理数据指令
                        sendBuff = operateHelper.sendMessage(sendDataBuff, 0, false, 0);
                        // The finish frame is sent once with the four-argument form. A reply that
                        // is short or has a nonzero byte 3 is resent once with the one-argument
                        // form, and so is a null reply.
                        if (sendBuff != null) {
                            if (sendBuff.length < 4 || sendBuff[3] != ((byte) 0))
                                sendBuff = operateHelper.sendMessage(sendDataBuff);
                        } else {
                            sendBuff = operateHelper.sendMessage(sendDataBuff);
                        }

                        // Only a null reply after the resend fails the job. A nonzero status on
                        // the second reply is not checked.
                        if (sendBuff == null) {
                            operateHelper.callbackPrinterOperateInterface(-1);
                            return;
                        } else { //打印指令处理完成一张标签
                            //region 执行打印参数更新
                            operateHelper.setSendPrintNum(i + 1);
                            // Drops this label's head entries so that the next index reads the
                            // next rendered label. The RFID lists are cleared together with the
                            // bitmap list to stay aligned.
                            if (operateHelper.getDotArrayThreadClass().getCurrDotByteArrayList().size() > 0)
                                operateHelper.getDotArrayThreadClass().getCurrDotByteArrayList().remove(0);
                            if (operateHelper.getDotArrayThreadClass().getRfidStringList().size() > 0)
                                operateHelper.getDotArrayThreadClass().getRfidStringList().remove(0);
                            if (operateHelper.getDotArrayThreadClass().getRfidStorageByteTypeList().size() > 0)
                                operateHelper.getDotArrayThreadClass().getRfidStorageByteTypeList().remove(0);
                            if (operateHelper.getDotArrayThreadClass().getRfidStorageLocationList().size() > 0)
                                operateHelper.getDotArrayThreadClass().getRfidStorageLocationList().remove(0);
                            // Lowering the wait count tells the dot-array side that one queued
                            // label has been consumed.
                            operateHelper.getDotArrayThreadClass().setPrintWaitCount(operateHelper.getDotArrayThreadClass().getPrintWaitCount() - 1);
                            //endregion

                            System.out.println("======\u6253\u5370\u7b2c" + (i + 1) + "\u5f20\uff0c\u7ed3\u675f======");

                            // Code 999 is reported once after each finished label.
                            operateHelper.callbackPrinterOperateInterface(999);
                        }
                        //endregion send the print finished flag
                    }
                } else { //打印机状态异常-禁止打印
                    // The printer asked for a pause, so the loop waits 50 ms and steps i back to
                    // retry the same label. currPrintNum is set again to the same value on the
                    // next pass.
                    try {
                        Thread.sleep(50);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    i = (i - 1);
                }
            }

            // After all labels are done, the model id is sent through doOperatePrinterCommand and
            // code 0 is reported. The result of that command is not checked.
            operateHelper.doOperatePrinterCommand(ixvodorPrinterOperateAPI.OperatePrinterType.operateSendModelId, operateHelper.getModelId());
            operateHelper.callbackPrinterOperateInterface(0);
            System.out.println("\u6253\u5370\u64cd\u4f5c\u5b8c\u6210\uff01");
        } catch (Exception ex) {
            // Any exception thrown while sending or reading queues ends the job with code 2. The
            // exception message is printed.
            System.out.println("\u53d1\u9001\u6253\u5370\u64cd\u4f5c\u6307\u4ee4\u5f02\u5e38\uff0c\u539f\u56e0\uff1a" + ex.getMessage());
            operateHelper.callbackPrinterOperateInterface(2);
            return;
        }
    }
}
