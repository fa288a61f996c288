/*
 * Sends one print job to a printer over the C18 byte protocol on a worker thread. It first waits
 * for a connection, for any connection check to end and for the dot-array producer to queue a
 * label, then sends a restore handshake. For each label in the print list and each copy, it polls
 * printer status with a 6-byte handshake, may write RFID data with a 0x1A frame, and streams the
 * label's dot blocks with 0x1B frames. Every reply is parsed into a ResponseType, which picks
 * resend, wait, retry or exit. The shared responseType field carries that result between run,
 * operateShakeHandCommand and the send loops, and outcomes reach the caller only as
 * callbackPrinterOperateInterface codes.
 */
package com.ixvodor.wewinprinter_api.printer;

import com.ixvodor.wewinprinter_api.ixvodorPrinterByteArrayHelper;
import com.ixvodor.wewinprinter_api.ixvodorPrinterOperateAPI;
import com.ixvodor.wewinprinter_api.ixvodorPrinterOperateHelper;
import com.ixvodor.wewinprinter_utils.ixvodorPrinterAsyncProgress;
import com.ixvodor.wewinprinter_utils.ixvodorPrinterByteHelper;

import java.util.ArrayList;

/**
 * C18打印操作线程类
 */
class OperateC18PrinterRunnable implements Runnable {
    /**
     * Starts as resend so the first restore loop in run sends at least once. After that, run,
     * operateShakeHandCommand and the send loops all read and overwrite it, so the value left by
     * one step decides what the next step does.
     */
    private ResponseType responseType = ResponseType.resend;
    /**
     * Source of connection state, job settings, the dot-array producer and the
     * sendMessage/getCheckNum transport; every outcome is reported through its callback.
     */
    private ixvodorPrinterOperateHelper operateHelper;

    public OperateC18PrinterRunnable(ixvodorPrinterOperateHelper operateHelper) {
        this.operateHelper = operateHelper;
    }

    @Override
    public void run() {
        try {
            int count = 0;
            // The cancel check comes first on every pass. count runs from 0 to 10 with a 100 ms
            // sleep per pass, so after 10 sleeps (about 1 s) an 11th failed check reports 23 and
            // returns.
            while (!operateHelper.isConnected()) {
                if (operateHelper.isStopPrintThread()) {
                    System.out.println("程序请求取消打印操作！");
                    operateHelper.callbackPrinterOperateInterface(777);
                    return;
                } else {
                    if (count >= 10) {
                        System.out.println("打印机连接异常！");
                        operateHelper.callbackPrinterOperateInterface(23);
                        return;
                    }
                    count++;
                }
                try {
                    Thread.sleep(100);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Polls every 10 ms with no time limit; only a cancel request (reported as 777) ends
            // the wait early.
            while (operateHelper.isCheckingConnection()) {
                if (operateHelper.isStopPrintThread()) {
                    System.out.println("程序请求取消打印操作！");
                    operateHelper.callbackPrinterOperateInterface(777);
                    return;
                }
                try {
                    Thread.sleep(10);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Checked once, after the connection is up; when busy, 41 is reported and nothing is
            // sent.
            if (operateHelper.isSerialWorking()) {
                System.out.println("打印机串口被占用！");
                operateHelper.callbackPrinterOperateInterface(41);
                return;
            }
            // Blocks until the producer has queued at least one label, keeping the progress text
            // at the waiting message and polling every 5 ms.
            while (operateHelper.getDotArrayThreadClass().getPrintWaitCount() <= 0) {
                if (operateHelper.isStopPrintThread()) {
                    System.out.println("程序请求取消打印操作！");
                    operateHelper.callbackPrinterOperateInterface(777);
                    return;
                }
                ixvodorPrinterAsyncProgress.showTitle = operateHelper.showAsyncProcessTitle(ixvodorPrinterOperateHelper.AsyncProcessTitle.waiting);
                ixvodorPrinterAsyncProgress.showMessage = operateHelper.showAsyncProcessMessage(ixvodorPrinterOperateHelper.AsyncProcessMessage.waiting);
                try {
                    Thread.sleep(5);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Sends restore until the reply parses to something other than resend. Replies shorter
            // than 36 bytes without 0x11 at index 3 parse as resend, so they keep this loop going.
            // The final type stays in responseType for the first operateShakeHandCommand call.
            while (responseType == ResponseType.resend) {
                if (operateHelper.isStopPrintThread()) {
                    System.out.println("程序请求取消打印操作！");
                    operateHelper.callbackPrinterOperateInterface(777);
                    return;
                }
                responseType = parsingResponseByteArray(operateShakeHand(PrintTaskState.restore)).responseType;
            }
            if (!operateHelper.isHiddenPrintButton())
                ixvodorPrinterAsyncProgress.refreshProgressButton(operateHelper.isPausePrintThread());
            // i walks the labels and j runs from 1 to getPrintCounts() for the copies. j only
            // advances at the bottom of the inner loop, so any path that continues without a net
            // change to j reprints the same copy.
            for (int i = 0; i < operateHelper.getPrintListCount(); i++) {
                int j = 1;
                while (j <= operateHelper.getPrintCounts()) {
                    // Returns once responseType is success, exit or resnull, or once a stop is
                    // requested; resnull from a previous attempt is turned back into resend
                    // inside, so the poll restarts.
                    operateShakeHandCommand();
                    // exit comes from error code 0x10 or printer state 3 in a status reply. After
                    // a 2 s pause, either case ends the job with -1.
                    if (responseType == ResponseType.exit || responseType == ResponseType.resnull) {
                        try {
                            Thread.sleep(2000);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (responseType == ResponseType.resnull) {
                            System.out.println("打印机无应答！");
                        } else {
                            System.out.println("打印机请求取消打印操作！");
                        }
                        operateHelper.callbackPrinterOperateInterface(-1);
                        return;
                    }
                    // The cancel frame is only sent when at least one copy has already been
                    // counted as sent (getSendPrintNum() > 0).
                    if (operateHelper.isStopPrintThread()) {
                        System.out.println("程序请求取消打印操作！");
                        if (operateHelper.getSendPrintNum() > 0) {
                            operateCancelCommand(2000);
                        }
                        operateHelper.callbackPrinterOperateInterface(777);
                        return;
                    }

                    // Reset so that both the RFID loop and the dot-block loop below transmit at
                    // least once.
                    responseType = ResponseType.resend;
                    // The copy number is 1-based across the whole job: with getPrintCounts() = 3,
                    // label i = 1 and copy j = 2 give 3 * 1 + 2 = 5.
                    operateHelper.setCurrPrintNum(operateHelper.getPrintCounts() * i + j);
                    // Hides the progress button on the last copy of the job (for example 2 labels
                    // × 3 copies = 6 and current 6), unless either the app or the printer has
                    // paused.
                    if (operateHelper.getPrintListCount() * operateHelper.getPrintCounts() - operateHelper.getCurrPrintNum() <= 0 && !operateHelper.isPrinterAutoPause() && !operateHelper.isPausePrintThread()) {
                        ixvodorPrinterAsyncProgress.hiddenProgressButton();
                    }
                    // Needs both a pending count and a ready dot list for the head label. If the
                    // producer thread has stopped, this reports -1 so the wait cannot hang.
                    while (operateHelper.getDotArrayThreadClass().getPrintWaitCount() == 0 || operateHelper.getDotArrayThreadClass().getCurrDotByteArrayList().size() == 0) {
                        if (operateHelper.isStopPrintThread()) {
                            System.out.println("程序请求取消打印操作！");
                            if (operateHelper.getSendPrintNum() > 0) {
                                operateCancelCommand(2000);
                            }
                            operateHelper.callbackPrinterOperateInterface(777);
                            return;
                        }
                        if (!operateHelper.getDotArrayThreadClass().isDotArrayThreadRunning()) {
                            System.out.println("点阵生成线程已终止，异常退出！");
                            if (operateHelper.getSendPrintNum() > 0) {
                                operateCancelCommand(2000);
                            }
                            operateHelper.callbackPrinterOperateInterface(-1);
                            return;
                        }

                        ixvodorPrinterAsyncProgress.showTitle = operateHelper.showAsyncProcessTitle(ixvodorPrinterOperateHelper.AsyncProcessTitle.waiting);
                        ixvodorPrinterAsyncProgress.showMessage = operateHelper.showAsyncProcessMessage(ixvodorPrinterOperateHelper.AsyncProcessMessage.waiting);
                        try {
                            Thread.sleep(5);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    boolean isHavePrintContent;
                    if (operateHelper.isRFIDPrinter()) {
                        isHavePrintContent = operateHelper.getDotArrayThreadClass().getRfidStringList().size() != 0 || operateHelper.getDotArrayThreadClass().getCurrDotByteArrayList().size() != 0;
                    } else {
                        isHavePrintContent = operateHelper.getDotArrayThreadClass().getCurrDotByteArrayList().size() != 0;
                    }
                    if (!isHavePrintContent) {
                        System.out.println("无打印内容！");
                        if (operateHelper.getSendPrintNum() > 0) {
                            operateCancelCommand(2000);
                        }
                        operateHelper.callbackPrinterOperateInterface(14);
                        return;
                    }

                    System.out.println("======打印第" + operateHelper.getCurrPrintNum() + "张，开始======");
                    // The progress text follows the app pause flag at the start of each copy.
                    if (operateHelper.isPausePrintThread()) {
                        ixvodorPrinterAsyncProgress.showTitle = operateHelper.showAsyncProcessTitle(ixvodorPrinterOperateHelper.AsyncProcessTitle.pausing);
                        ixvodorPrinterAsyncProgress.showMessage = operateHelper.showAsyncProcessMessage(ixvodorPrinterOperateHelper.AsyncProcessMessage.printed);
                    } else {
                        ixvodorPrinterAsyncProgress.showTitle = operateHelper.showAsyncProcessTitle(ixvodorPrinterOperateHelper.AsyncProcessTitle.printing);
                        ixvodorPrinterAsyncProgress.showMessage = operateHelper.showAsyncProcessMessage(ixvodorPrinterOperateHelper.AsyncProcessMessage.preprint);
                    }
                    // Only index 0 of the producer's RFID lists belongs to the current label;
                    // those lists are popped once all copies of the label are done.
                    String rfidStr = "";
                    if (operateHelper.getDotArrayThreadClass().getRfidStringList().size() > 0) {
                        rfidStr = operateHelper.getDotArrayThreadClass().getRfidStringList().get(0);
                    }
                    // An empty string means no RFID write for this copy.
                    if (!rfidStr.isEmpty()) {
                        // When the producer lists have no entry, the EPC bank and single-byte
                        // storage are used.
                        ixvodorPrinterOperateAPI.RFIDStorageLocation storageLocation = ixvodorPrinterOperateAPI.RFIDStorageLocation.epc;
                        if (operateHelper.getDotArrayThreadClass().getRfidStorageLocationList().size() > 0) {
                            storageLocation = operateHelper.getDotArrayThreadClass().getRfidStorageLocationList().get(0);
                        }
                        ixvodorPrinterOperateAPI.RFIDStorageByteType byteType = ixvodorPrinterOperateAPI.RFIDStorageByteType.single_byte;
                        if (operateHelper.getDotArrayThreadClass().getRfidStorageByteTypeList().size() > 0) {
                            byteType = operateHelper.getDotArrayThreadClass().getRfidStorageByteTypeList().get(0);
                        }
                        // In double_byte mode the text must consist only of hex digits, or 42 is
                        // reported. An odd length gets a trailing "0" so the text splits into
                        // whole pairs, e.g. "ABC" becomes "ABC0".
                        if (byteType == ixvodorPrinterOperateAPI.RFIDStorageByteType.double_byte) {
                            boolean match = rfidStr.matches("^[A-Fa-f0-9]+$");
                            if (!match) {
                                System.out.println("RFID内容（" + rfidStr + "），不符合双字节类型存储规则！");
                                if (operateHelper.getSendPrintNum() > 0) {
                                    operateCancelCommand(2000);
                                }
                                operateHelper.callbackPrinterOperateInterface(42);
                                return;
                            }
                            if (rfidStr.length() % 2 > 0) {
                                rfidStr += "0";
                            }
                        }
                        byte[] rfidBytes = null;
                        if (byteType == ixvodorPrinterOperateAPI.RFIDStorageByteType.double_byte) {
                            // Each pair of characters becomes one byte through
                            // HexStringUnite2Bytes, so "ABC0" yields a 2-byte array.
                            rfidBytes = new byte[rfidStr.length() / 2];
                            for (int index = 0; index < rfidStr.length(); index += 2) {
                                char num1 = rfidStr.charAt(index);
                                char num2 = rfidStr.charAt(index + 1);
                                rfidBytes[index / 2] = ixvodorPrinterByteHelper.HexStringUnite2Bytes(num1, num2);
                            }
                        } else {
                            // In single-byte mode the text goes through toHexString, and that hex
                            // is capped at 256 characters before conversion. If the hex is empty,
                            // rfidBytes stays null and no RFID frame is sent.
                            rfidStr = ixvodorPrinterByteHelper.toHexString(rfidStr);
                            if (!rfidStr.isEmpty()) {
                                if (rfidStr.length() > 256) {
                                    rfidStr = rfidStr.substring(0, 256);
                                }
                                rfidBytes = ixvodorPrinterByteHelper.HexString2Bytes(rfidStr);
                            }
                        }
                        if (rfidBytes != null) {
                            ArrayList<byte[]> datas = new ArrayList<>();
                            datas.add(rfidBytes);
                            // Repeats the 0x1A frame until the reply is not resend; this loop has
                            // no cancel check.
                            while (responseType == ResponseType.resend) {
                                byte[] bytes = operate1ACommand(datas, storageLocation);
                                responseType = parsingResponseByteArray(bytes).responseType;
                            }
                            // The kept resnull or error makes the next operateShakeHandCommand
                            // call poll the printer again before this copy is resent; j is not
                            // changed.
                            if ((responseType == ResponseType.resnull || responseType == ResponseType.error)) {
                                // 重试当前这一张
                                continue;
                            } else {
                                responseType = ResponseType.resend;
                            }
                        }
                    }

                    // The head dot list holds the blocks of the current label, which are sent in
                    // order.
                    ArrayList<ixvodorPrinterByteArrayHelper> currDotListList = operateHelper.getDotArrayThreadClass().getCurrDotByteArrayList().get(0);
                    if (currDotListList != null && currDotListList.size() > 0) {
                        // The label length in dots uses rectangle element [1] for print directions
                        // 0 and 2, and [0] otherwise, multiplied by verticalScale and passed
                        // through MathFloat. Unlike the popped lists, the rectangle list is read
                        // at index i.
                        float newRatio = CreateC18DotArray.verticalScale;
                        int labelHeight;
                        if (operateHelper.getPrintDirect() == 0 || operateHelper.getPrintDirect() == 2) {
                            labelHeight = ixvodorPrinterManager.getInstance().MathFloat(operateHelper.getDotArrayThreadClass().getLabelRectangleList().get(i)[1] * newRatio);
                        } else {
                            labelHeight = ixvodorPrinterManager.getInstance().MathFloat(operateHelper.getDotArrayThreadClass().getLabelRectangleList().get(i)[0] * newRatio);
                        }
                        boolean isRFPause = false;
                        // hRemain counts the blocks still to come after this one: with 4 blocks, k
                        // = 0 sends 3 and the last block sends 0.
                        for (int k = 0; k < currDotListList.size(); k++) {
                            ixvodorPrinterByteArrayHelper helper = currDotListList.get(k);
                            int hRemain = currDotListList.size() - k - 1;
                            while (responseType == ResponseType.resend) {
                                byte[] bytes = operate1BCommand(helper.getByteArray(), hRemain, helper.getHeight(), labelHeight);
                                responseType = parsingResponseByteArray(bytes).responseType;
                                // A printer that keeps asking for the block again must not hold up a cancel.
                                if (responseType == ResponseType.resend && operateHelper.isStopPrintThread()) {
                                    System.out.println("程序请求取消打印操作！");
                                    if (operateHelper.getSendPrintNum() > 0) {
                                        operateCancelCommand(2000);
                                    }
                                    operateHelper.callbackPrinterOperateInterface(777);
                                    return;
                                }
                            }
                            // While the printer is busy it is polled with search handshakes. A
                            // resend reply counts as still waiting, so the block is not sent
                            // twice; any other type ends the wait.
                            while (responseType == ResponseType.wait) {
                                responseType = parsingResponseByteArray(operateShakeHand(PrintTaskState.search)).responseType;
                                if (responseType == ResponseType.resend) {
                                    responseType = ResponseType.wait;
                                }
                            }
                            // exit here does not abort the block loop. The copy is still counted,
                            // and the decision is made after the send.
                            if (responseType == ResponseType.exit) {
                                isRFPause = true;
                            }
                            // j-- followed by break, then the j++ below, leaves j unchanged. For
                            // example j = 2 becomes 1 and then 2 again, so the copy restarts from
                            // its first block.
                            if ((responseType == ResponseType.resnull || responseType == ResponseType.error)) {
                                j--;
                                break;
                            } else {
                                responseType = ResponseType.resend;
                            }
                        }
                        if ((responseType == ResponseType.resnull || responseType == ResponseType.error)) {
                            j++;
                            continue;
                        }
                        // A copy counts as sent only after all its blocks are accepted; 999 is
                        // reported once per copy.
                        operateHelper.setSendPrintNum(operateHelper.getPrintCounts() * i + j);
                        System.out.println("======打印第" + operateHelper.getSendPrintNum() + "张，结束======");
                        operateHelper.callbackPrinterOperateInterface(999);
                        // If the printer asked to exit during this copy and copies remain, a
                        // cancel is sent and -1 reported. On the final copy the job simply
                        // completes.
                        if (isRFPause) {
                            if (operateHelper.getSendPrintNum() < operateHelper.getPrintListCount() * operateHelper.getPrintCounts()) {
                                System.out.println("打印机请求取消打印操作！");
                                operateCancelCommand(2000);
                                operateHelper.callbackPrinterOperateInterface(-1);
                                return;
                            }
                        }
                    }
                    j++;
                }
                // After every copy of label i, the head of each of the four producer lists is
                // removed and the wait count decremented, so the next label is again at index 0.
                if (operateHelper.getDotArrayThreadClass().getCurrDotByteArrayList().size() > 0) {
                    operateHelper.getDotArrayThreadClass().getCurrDotByteArrayList().remove(0);
                }
                if (operateHelper.getDotArrayThreadClass().getRfidStringList().size() > 0) {
                    operateHelper.getDotArrayThreadClass().getRfidStringList().remove(0);
                }
                if (operateHelper.getDotArrayThreadClass().getRfidStorageByteTypeList().size() > 0) {
                    operateHelper.getDotArrayThreadClass().getRfidStorageByteTypeList().remove(0);
                }
                if (operateHelper.getDotArrayThreadClass().getRfidStorageLocationList().size() > 0) {
                    operateHelper.getDotArrayThreadClass().getRfidStorageLocationList().remove(0);
                }
                operateHelper.getDotArrayThreadClass().setPrintWaitCount(operateHelper.getDotArrayThreadClass().getPrintWaitCount() - 1);
            }
            // 0 reports a finished job; any exception thrown above reports 2 instead.
            operateHelper.callbackPrinterOperateInterface(0);
            System.out.println("打印操作完成！");
        } catch (Exception e) {
            System.out.println("发送打印操作指令异常，原因：" + e.getMessage());
            operateHelper.callbackPrinterOperateInterface(2);
        }
    }

    /**
     * 打印任务
     */
    private enum PrintTaskState {
        /**
         * Each state becomes byte 4 of the handshake frame: search 0, pause 1, restore 2, cancel
         * 3.
         */
        search,
        pause,
        restore,
        cancel
    }

    /**
     * 响应类型
     */
    private enum ResponseType {
        /**
         * Outcome of parsingResponseByteArray. resnull means no reply, an empty reply, or a short
         * reply with 0x11 at index 3.
         */
        wait,
        error,
        pause,
        resend,
        exit,
        success,
        resnull
    }

    /**
     * 接收到数据解析结果
     */
    private class ResponseResult {
        /**
         * Defaults to success with reError 0; reError keeps the mapped printer error even when
         * another type takes precedence.
         */
        private ResponseType responseType = ResponseType.success;
        private int reError = 0;

        public ResponseResult() {
        }
    }

    /**
     * 解析收到的应答数据
     */
    private ResponseResult parsingResponseByteArray(byte[] bytes) {
        ResponseResult result = new ResponseResult();
        // A null or empty reply becomes resnull, which the callers treat as no answer.
        if (bytes == null || bytes.length <= 0) {
            result.responseType = ResponseType.resnull;
            return result;
        }
        // A full status reply is at least 36 bytes. Shorter replies of 6 or more bytes with 0x11
        // at index 3 count as no reply, and all others are asked for again as resend.
        if (bytes.length < 36) {
            if (bytes.length >= 6 && bytes[3] == 0x11) {
                result.responseType = ResponseType.resnull;
            } else {
                result.responseType = ResponseType.resend;
            }
            return result;
        }
        // The low 6 bits of byte 4 hold the printer error code, mapped here to callback codes.
        // 0x10 returns exit at once, and codes above 0x10 map to 35.
        int errorCode = bytes[4] & (0x3f);
        int error = 0;
        switch (errorCode) {
            case 0x00:
                error = 0;
                break;
            case 0x01:
                error = 17;
                break;
            case 0x02:
                error = 7;
                break;
            case 0x03:
                error = 15;
                break;
            case 0x04:
                error = 19;
                break;
            case 0x05:
                error = 20;
                break;
            case 0x06:
                error = 40;
                break;
            case 0x07:
                error = 21;
                break;
            case 0x08:
                error = 29;
                break;
            case 0x09:
                error = 24;
                break;
            case 0x0a:
                error = 22;
                break;
            case 0x0b:
                error = 12;
                break;
            case 0x0c:
                error = 27;
                break;
            case 0x0d:
                error = 37;
                break;
            case 0x0e:
                error = 38;
                break;
            case 0x0f:
                error = 39;
                break;
            case 0x10:
                result.responseType = ResponseType.exit;
                return result;
            default:
                error = 35;
                break;
        }
        result.reError = error;
        // The printer state is the top 3 bits of byte 35: 0x60 gives (0x60 & 0xff) >> 5 = 3, which
        // means exit.
        byte printerState = (byte) ((bytes[35] & 0xff) >> 0x05);
        // State 1 gives pause only when there is no error. With an error it falls through to the
        // busy, resend and error checks.
        if (printerState == 0x01 && error == 0) {
            result.responseType = ResponseType.pause;
            return result;
        }
        if (printerState == 0x03) {
            result.responseType = ResponseType.exit;
            return result;
        }
        // Order of precedence is state, then busy bit 7, then resend bit 6, then error. For byte 4
        // = 0xC2 the result is wait, with reError still set to 7.
        int busyBit = (bytes[4] & 0x80) >> 7;
        if (busyBit == 0x01) {
            result.responseType = ResponseType.wait;
            return result;
        }
        int resendBit = (bytes[4] & 0x40) >> 6;
        if (resendBit == 0x01) {
            result.responseType = ResponseType.resend;
            return result;
        }
        if (error != 0) {
            result.responseType = ResponseType.error;
            return result;
        }
        result.responseType = ResponseType.success;
        return result;
    }

    /**
     * 握手操作
     */
    private void operateShakeHandCommand() {
        // exit is left for run to handle, and nothing is sent.
        if (responseType == ResponseType.exit) {
            return;
        }
        // Turns a missing answer into resend so the polling loop below runs again.
        if (responseType == ResponseType.resnull) {
            responseType = ResponseType.resend;
        }
        // The error most recently reported to the callback, so a repeated identical status does
        // not report again.
        int seError = 0;
        // Loops while the printer is not ready, ending on success, exit or resnull, or on a stop
        // request.
        while ((responseType == ResponseType.resend || responseType == ResponseType.pause || responseType == ResponseType.error || responseType == ResponseType.wait) && !operateHelper.isStopPrintThread()) {
            // A pause by the app is sent to the printer once. Setting printerAutoPause marks it as
            // sent, so later passes do not repeat it.
            if (operateHelper.isPausePrintThread() && !operateHelper.isPrinterAutoPause()) {
                System.out.println("程序请求暂停打印操作！");
                operateHelper.setPrinterAutoPause(true);
                responseType = ResponseType.resend;
                while (responseType == ResponseType.resend) {
                    responseType = parsingResponseByteArray(operateShakeHand(PrintTaskState.pause)).responseType;
                }
            }
            // When the app resumes while printerAutoPause is set, a restore is sent until the
            // reply is not resend.
            if (!operateHelper.isPausePrintThread() && operateHelper.isPrinterAutoPause()) {
                System.out.println("程序请求恢复打印操作！");
                operateHelper.setPrinterAutoPause(false);
                responseType = ResponseType.resend;
                int restoreError = 0;
                while (responseType == ResponseType.resend) {
                    ResponseResult restoreResult = parsingResponseByteArray(operateShakeHand(PrintTaskState.restore));
                    responseType = restoreResult.responseType;
                    restoreError = restoreResult.reError;
                }
                if (restoreError == 0) {
                    seError = 0;
                }
            }
            // Every pass ends with a status query, whose result decides whether the loop
            // continues.
            ResponseResult result = parsingResponseByteArray(operateShakeHand(PrintTaskState.search));
            responseType = result.responseType;
            // Setting printerAutoPause after an error makes the next pass send a restore before
            // polling, unless the app has paused itself.
            if (responseType == ResponseType.error) {
                operateHelper.setPrinterAutoPause(true);
            }
            // 34 is reported only when this pause came from the printer, not from the app or an
            // earlier pause.
            if (responseType == ResponseType.pause) {
                if (!operateHelper.isPausePrintThread() && !operateHelper.isPrinterAutoPause()) {
                    System.out.println("打印机请求暂停打印操作！");
                    operateHelper.callbackPrinterOperateInterface(34);
                }
                operateHelper.setPrinterAutoPause(true);
            }
            // 36 is reported when the printer becomes ready again while the app pause flag and
            // printerAutoPause are both set; the auto-pause flag is then cleared.
            if (responseType == ResponseType.success) {
                if (operateHelper.isPausePrintThread() && operateHelper.isPrinterAutoPause()) {
                    System.out.println("打印机请求恢复打印操作！");
                    operateHelper.callbackPrinterOperateInterface(36);
                }
                operateHelper.setPrinterAutoPause(false);
                seError = 0;
            }
            // Each printer error code is reported once when it changes. seError is reset on
            // success or on a resume answered without an error, so the same error is reported
            // again if it comes back.
            if (seError != result.reError) {
                seError = result.reError;
                if (seError != 0) {
                    operateHelper.callbackPrinterOperateInterface(seError);
                }
            }
        }
    }

    /**
     * 打印任务操作指令
     */
    private byte[] operateShakeHand(PrintTaskState type) {
        // The frame is 0x66, a length of 6 in bytes 1–2, command 0x10, the task byte and a
        // checksum from getCheckNum in the last byte.
        byte[] sendData = new byte[6];
        sendData[0] = 0x66;
        sendData[1] = 6;
        sendData[2] = 0;
        sendData[3] = 0x10;
        switch (type) {
            case pause:
                sendData[4] = 1;
                break;
            case restore:
                sendData[4] = 2;
                break;
            case cancel:
                sendData[4] = 3;
                break;
            case search:
            default:
                sendData[4] = 0;
                break;
        }
        sendData[sendData.length - 1] = operateHelper.getCheckNum(sendData);
        // Uses the same extra arguments (true, 5000) as the 0x1B frame; the 0x1A frame uses the
        // two-argument sendMessage.
        return operateHelper.sendMessage(sendData, 0, true, 5000);
    }

    /**
     * 取消打印操作
     */
    private void operateCancelCommand(int delayed) {
        // Does nothing, neither sending nor waiting, unless the helper reports that the print
        // thread is stopping.
        if (!operateHelper.isStoppingPrintThread()) {
            return;
        }
        // With delayed = 2000 this waits 2 s, sends cancel until the reply is not resend, then
        // waits 3 s.
        try {
            Thread.sleep(delayed);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ResponseType cancelResponseType = ResponseType.resend;
        while (cancelResponseType == ResponseType.resend) {
            cancelResponseType = parsingResponseByteArray(operateShakeHand(PrintTaskState.cancel)).responseType;
        }
        try {
            Thread.sleep(delayed + 1000);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 写RFID内容
     */
    private byte[] operate1ACommand(ArrayList<byte[]> datas, ixvodorPrinterOperateAPI.RFIDStorageLocation storageLocation) {
        // Each payload becomes [bank, length, data...]. The packet is 4 header bytes plus the
        // entries plus 1 checksum byte, so a 12-byte payload gives 5 + 14 = 19 bytes.
        ArrayList<byte[]> byteArrayList = new ArrayList<>();
        int packetLength = 5;
        for (byte[] item : datas) {
            packetLength += item.length + 2;
            byte[] byteArray = new byte[item.length + 2];
            // Bank byte values: reserved 0, epc 1, tid 2, user 3.
            switch (storageLocation) {
                case reserved:
                    byteArray[0] = 0;
                    break;
                case tid:
                    byteArray[0] = 2;
                    break;
                case user:
                    byteArray[0] = 3;
                    break;
                case epc:
                default:
                    byteArray[0] = 1;
                    break;
            }
            // The length is one byte, so only its low 8 bits are kept.
            byteArray[1] = (byte) (item.length & 255);
            int i = 2;
            for (byte byte1 : item) {
                byteArray[i] = byte1;
                i++;
            }
            byteArrayList.add(byteArray);
        }

        byte[] sendData = new byte[packetLength];
        sendData[0] = 0x66;
        // For totals above 255, the two bytes from HexString2Bytes go in as [1] then [0].
        // Otherwise byte 1 takes the single byte and byte 2 is 0.
        byte[] lengthBytes = ixvodorPrinterByteHelper.HexString2Bytes(ixvodorPrinterByteHelper.Integer2HexString(sendData.length));
        if (sendData.length > 255) {
            sendData[1] = lengthBytes[1];
            sendData[2] = lengthBytes[0];
        } else {
            sendData[1] = lengthBytes[0];
            sendData[2] = 0x00;
        }
        sendData[3] = 0x1a;
        int i = 4;
        for (byte[] item : byteArrayList) {
            for (byte itemByte : item) {
                sendData[i] = itemByte;
                i++;
            }
        }
        sendData[sendData.length - 1] = operateHelper.getCheckNum(sendData);
        return operateHelper.sendMessage(sendData, 0);
    }

    /**
     * 打印内容指令
     */
    private byte[] operate1BCommand(byte[] imdata, int remainder, int height, int length) {
        // Seventeen header bytes, the data, then one checksum byte: 1000 data bytes give an array
        // of 1018.
        int packetLength = 17 + imdata.length;
        byte[] sendData = new byte[packetLength + 1];
        sendData[0] = 0x66;
        byte[] lengthBytes = ixvodorPrinterByteHelper.HexString2Bytes(ixvodorPrinterByteHelper.Integer2HexString(sendData.length));
        if (sendData.length > 255) {
            sendData[1] = lengthBytes[1];
            sendData[2] = lengthBytes[0];
        } else {
            sendData[1] = lengthBytes[0];
            sendData[2] = 0x00;
        }
        sendData[3] = 0x1b;

        // The low 5 bits of byte 4 carry the darkness: 0 or negative becomes 31, and 40 becomes 40
        // & 31 = 8.
        int gap = operateHelper.getDarkness();
        gap = (gap > 0) ? (31 & gap) : 31;

        // The upper bits carry the gap type. A ddfGap of 0 or more forces 32; otherwise
        // translucent adds 0, blackmark 64, none 224 and ddf 32. Darkness 10 with blackmark gives
        // 74.
        int type = operateHelper.getDdfGap();
        if (type >= 0) {
            gap = gap | 32;
        } else {
            switch (operateHelper.getLabelClearanceType()) {
                case translucent:
                    gap = gap | 0;
                    break;
                case blackmark:
                    gap = gap | 64;
                    break;
                case none:
                    gap = gap | 224;
                    break;
                case ddf:
                default:
                    gap = gap | 32;
                    break;
            }
        }
        sendData[4] = (byte) gap;

        // Byte 5 holds the cut type in the low 3 bits (7 when negative) and the save flag as bit
        // 3: cut 2 with save gives 10.
        boolean savePage = operateHelper.getLabelSave();
        int cutPage = operateHelper.getLabelCutType();

        type = cutPage >= 0 ? cutPage : 7;
        type = type & 7;

        gap = savePage ? 8 : 0;
        gap = gap & 8;
        type = type | gap;

        sendData[5] = (byte) type;

        // Bytes 6–7 hold the job's total copies and bytes 8–9 the current copy number, using the
        // same two-byte layout as the length.
        lengthBytes = ixvodorPrinterByteHelper.HexString2Bytes(ixvodorPrinterByteHelper.Integer2HexString(operateHelper.getPrintListCount() * operateHelper.getPrintCounts()));
        if (operateHelper.getPrintListCount() * operateHelper.getPrintCounts() > 255) {
            sendData[6] = lengthBytes[1];
            sendData[7] = lengthBytes[0];
        } else {
            sendData[6] = lengthBytes[0];
            sendData[7] = 0x00;
        }

        lengthBytes = ixvodorPrinterByteHelper.HexString2Bytes(ixvodorPrinterByteHelper.Integer2HexString(operateHelper.getCurrPrintNum()));
        if (operateHelper.getCurrPrintNum() > 255) {
            sendData[8] = lengthBytes[1];
            sendData[9] = lengthBytes[0];
        } else {
            sendData[8] = lengthBytes[0];
            sendData[9] = 0x00;
        }

        // Byte 10 is fixed at 1. Bytes 11–12 hold the label length, 13–14 the block height, 15 the
        // low byte of the remaining block count and 16 is 0.
        sendData[10] = 0x01;


        // 标签长度
        lengthBytes = ixvodorPrinterByteHelper.HexString2Bytes(ixvodorPrinterByteHelper.Integer2HexString(length));
        if (length > 255) {
            sendData[11] = lengthBytes[1];
            sendData[12] = lengthBytes[0];
        } else {
            sendData[11] = lengthBytes[0];
            sendData[12] = 0x00;
        }
        lengthBytes = ixvodorPrinterByteHelper.HexString2Bytes(ixvodorPrinterByteHelper.Integer2HexString(height));
        if (height > 255) {
            sendData[13] = lengthBytes[1];
            sendData[14] = lengthBytes[0];
        } else {
            sendData[13] = lengthBytes[0];
            sendData[14] = 0x00;
        }
        sendData[15] = (byte) (remainder & 255);
        sendData[16] = 0x00;

        // The dot data starts at index 17 and fills the array up to the checksum byte.
        int i = 17;
        for (byte datum : imdata) {
            sendData[i] = datum;
            i++;
        }
        sendData[sendData.length - 1] = operateHelper.getCheckNum(sendData);
        return operateHelper.sendMessage(sendData, 0, true, 5000);
    }

}
