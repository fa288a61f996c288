/*
 * Runs one print job on its own thread, talking to a printer through a byte-frame protocol. First
 * it waits for the connection, for any connection check to finish and for the dot-array thread to
 * have label images ready. It then asks the printer to restore, and for every label and copy it
 * polls status, may write RFID data, and sends the label's image blocks. Each reply is parsed into
 * a ResponseType and stored in the shared field responseType, which the send loops test and the
 * helper methods rewrite. Every frame starts with 0x66, then carries a length and a command byte,
 * and ends with a check byte. Results reach callbackPrinterOperateInterface as numeric codes: 999
 * after each finished label, 0 when the whole job is done.
 */
package com.ixvodor.wewinprinter_api.printer;

import com.ixvodor.wewinprinter_api.ixvodorPrinterByteArrayHelper;
import com.ixvodor.wewinprinter_api.ixvodorPrinterOperateAPI;
import com.ixvodor.wewinprinter_api.ixvodorPrinterOperateHelper;
import com.ixvodor.wewinprinter_utils.ixvodorPrinterAsyncProgress;
import com.ixvodor.wewinprinter_utils.ixvodorPrinterByteHelper;

import java.util.ArrayList;

/**
 * 操作CP50系列打印机线程类
 */
class OperateCP50PrinterRunnable implements Runnable {
    /**
     * 当前响应状态值
     */
    private ResponseType responseType = ResponseType.resend;
    /**
     * Runnable接口操作类
     */
    private ixvodorPrinterOperateHelper operateHelper;
    /**
     * 构造方法
     */
    public OperateCP50PrinterRunnable(ixvodorPrinterOperateHelper helper) {
        operateHelper = helper;
    }
    /**
     * 运行
     */
    @Override
    public void run() {
        // Any exception thrown during the job ends it through the catch at the bottom with
        // callback 2.
        try {
            /**
             * 等待程序启动打印机连接线程完成连接后，该线程才可以继续进行
             */
            int waitCount = 0;
            // Waits about one second at most: each pass sleeps 100 ms, and when waitCount reaches
            // 10 while still unconnected the job ends with 23. The stop flag is checked before the
            // count, so a cancel during the wait reports 777 instead.
            while (!operateHelper.isConnected() && waitCount <= 10) {
                if (operateHelper.isStopPrintThread()) {
                    //用户取消打印操作
                    System.out.println("程序请求取消打印操作！");
                    operateHelper.callbackPrinterOperateInterface(777);
                    return;
                } else {
                    if (waitCount >= 10) {
                        //打印机副线程连接异常
                        System.out.println("打印机连接异常！");
                        operateHelper.callbackPrinterOperateInterface(23);
                        return;
                    } else {
                        waitCount++;
                    }
                }
                try {
                    Thread.sleep(100);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            //连接查询查询状态数据
            while (operateHelper.isCheckingConnection()) {
                if (operateHelper.isStopPrintThread()) {
                    //用户取消打印操作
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
            // Checked once, after the connection waits; a busy serial link ends the job with 41
            // before anything is sent.
            if (operateHelper.isSerialWorking()) {
                //打印机串口被占用！
                System.out.println("打印机串口被占用！");
                operateHelper.callbackPrinterOperateInterface(41);
                return;
            }
            //等待点阵生成线程生成打印所需点阵数据
            while (operateHelper.getDotArrayThreadClass().getPrintWaitCount() <= 0) {
                if (operateHelper.isStopPrintThread()) {
                    //用户取消打印操作
                    System.out.println("程序请求取消打印操作！");
                    operateHelper.callbackPrinterOperateInterface(777);
                    return;
                }
                //生成点阵数据需要时间
                ixvodorPrinterAsyncProgress.showTitle = operateHelper.showAsyncProcessTitle(ixvodorPrinterOperateHelper.AsyncProcessTitle.waiting);
                ixvodorPrinterAsyncProgress.showMessage = operateHelper.showAsyncProcessMessage(ixvodorPrinterOperateHelper.AsyncProcessMessage.waiting);
                try {
                    Thread.sleep(5);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Restore is sent until the reply is anything but resend. A short reply parses as
            // resend and is sent again; a null reply gives resnull and ends the loop. The final
            // type carries into operateShakeHandCommand below.
            while (responseType == ResponseType.resend) {
                if (operateHelper.isStopPrintThread()) {
                    //用户取消打印操作
                    System.out.println("程序请求取消打印操作！");
                    operateHelper.callbackPrinterOperateInterface(777);
                    return;
                }
                //请求打印机后台恢复打印状态
                responseType = parsingResponseByteArray(
                        operateShakeHand(PrintTaskState.restore)).responseType;
            }
            //刷新显示打印继续按钮
            if(!operateHelper.isHiddenPrintButton()){
                ixvodorPrinterAsyncProgress.refreshProgressButton(operateHelper.isPausePrintThread());
            }
            // i walks the labels and j the copies, from 1 to getPrintCounts. The running number is
            // i × copies + j; for example, with 3 copies, i = 1 and j = 2 give print number 5.
            for (int i = 0; i < operateHelper.getPrintListCount(); i++) {
                for (int j = 1; j <= operateHelper.getPrintCounts(); j++) {
                    //系列打印机发送握手查询状态指令
                    operateShakeHandCommand();
                    if (responseType == ResponseType.exit || responseType == ResponseType.resnull) {
                        if (responseType == ResponseType.resnull) {
                            //打印机无应答
                            System.out.println("打印机无应答！");
                        } else {
                            //打印机中断
                            System.out.println("打印机请求取消打印操作！");
                        }
                        // Both an exit request from the printer and a missing answer end the job
                        // with -1, without a cancel frame.
                        operateHelper.callbackPrinterOperateInterface(-1);
                        return;
                    }
                    if (operateHelper.isStopPrintThread()) {
                        //用户取消打印操作
                        System.out.println("程序请求取消打印操作！");
                        // A cancel frame is sent only once at least one label has been sent;
                        // operateCancelCommand also does nothing unless the helper reports that
                        // the thread is stopping.
                        if (operateHelper.getSendPrintNum() > 0) {
                            //系列打印机发送取消打印指令
                            operateCancelCommand();
                        }
                        operateHelper.callbackPrinterOperateInterface(777);
                        return;
                    }
                    // Reset so that the RFID and image send loops below send at least once.
                    responseType = ResponseType.resend;
                    operateHelper.setCurrPrintNum(i * operateHelper.getPrintCounts() + j);
                    // Hides the pause button on the last copy of the last label unless a pause is
                    // active. For example, 2 labels × 3 copies = 6, so it is hidden once the
                    // current number reaches 6.
                    if ((operateHelper.getPrintListCount() * operateHelper.getPrintCounts() - operateHelper.getCurrPrintNum()) <= 0
                            && !operateHelper.isPrinterAutoPause()
                            && !operateHelper.isPausePrintThread()) {
                        //隐藏进度框的暂停按钮
                        ixvodorPrinterAsyncProgress.hiddenProgressButton();
                    }
                    //等待点阵生成线程生成当次打印所需点阵数据
                    while (operateHelper.getDotArrayThreadClass().getPrintWaitCount() == 0
                            || operateHelper.getDotArrayThreadClass().getCurrDotByteArrayList().size() == 0) {
                        if (operateHelper.isStopPrintThread()) {
                            //用户取消打印操作
                            System.out.println("程序请求取消打印操作！");
                            if (operateHelper.getSendPrintNum() > 0) {
                                //系列打印机发送取消打印指令
                                operateCancelCommand();
                            }
                            operateHelper.callbackPrinterOperateInterface(777);
                            return;
                        }
                        if (!operateHelper.getDotArrayThreadClass().isDotArrayThreadRunning()) {
                            System.out.println("点阵生成线程已终止，异常退出！");
                            if (operateHelper.getSendPrintNum() > 0) {
                                //系列打印机发送取消打印指令
                                operateCancelCommand();
                            }
                            operateHelper.callbackPrinterOperateInterface(-1);
                            return;
                        }
                        //生成点阵数据需要时间
                        ixvodorPrinterAsyncProgress.showTitle = operateHelper.showAsyncProcessTitle(ixvodorPrinterOperateHelper.AsyncProcessTitle.waiting);
                        ixvodorPrinterAsyncProgress.showMessage = operateHelper.showAsyncProcessMessage(ixvodorPrinterOperateHelper.AsyncProcessMessage.waiting);
                        try {
                            Thread.sleep(5);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // For RFID printers a label counts as empty only when both the RFID string
                    // list and the image list are empty; for other printers only the image list is
                    // checked. An empty label ends the job with 14.
                    boolean printerOperate = true;
                    //判断当前的点阵是否为空
                    if (operateHelper.isRFIDPrinter()) {
                        if (operateHelper.getDotArrayThreadClass().getRfidStringList().size() == 0
                                && operateHelper.getDotArrayThreadClass().getCurrDotByteArrayList().size() == 0) {
                            printerOperate = false;
                        }
                    } else {
                        if (operateHelper.getDotArrayThreadClass().getCurrDotByteArrayList().size() == 0) {
                            printerOperate = false;
                        }
                    }
                    if (printerOperate) {
                        //开始打印发送点阵数据
                        System.out.println("======打印第" + operateHelper.getCurrPrintNum() + "张，开始======");
                        // While a pause is requested, the dialog shows the pausing title with the
                        // printed message; otherwise it shows printing with preprint.
                        if(operateHelper.isPausePrintThread()){
                            ixvodorPrinterAsyncProgress.showTitle = operateHelper.showAsyncProcessTitle(ixvodorPrinterOperateHelper.AsyncProcessTitle.pausing);
                            ixvodorPrinterAsyncProgress.showMessage = operateHelper.showAsyncProcessMessage(ixvodorPrinterOperateHelper.AsyncProcessMessage.printed);
                        }else{
                            ixvodorPrinterAsyncProgress.showTitle = operateHelper.showAsyncProcessTitle(ixvodorPrinterOperateHelper.AsyncProcessTitle.printing);
                            ixvodorPrinterAsyncProgress.showMessage = operateHelper.showAsyncProcessMessage(ixvodorPrinterOperateHelper.AsyncProcessMessage.preprint);
                        }
                        // Only the front entry of each RFID list is used, and those entries are
                        // removed after all copies of label i. Every copy of one label therefore
                        // writes the same RFID content.
                        String rfidStr = "";
                        if (operateHelper.getDotArrayThreadClass().getRfidStringList().size() > 0) {
                            rfidStr = operateHelper.getDotArrayThreadClass().getRfidStringList().get(0);
                        }
                        if (!rfidStr.isEmpty()) {
                            //任务RFID写操作
                            ixvodorPrinterOperateAPI.RFIDStorageLocation location = ixvodorPrinterOperateAPI.RFIDStorageLocation.epc;
                            if (operateHelper.getDotArrayThreadClass().getRfidStorageLocationList().size() > 0) {
                                location = operateHelper.getDotArrayThreadClass().getRfidStorageLocationList().get(0);
                            }
                            ixvodorPrinterOperateAPI.RFIDStorageByteType byteType = ixvodorPrinterOperateAPI.RFIDStorageByteType.single_byte;
                            if (operateHelper.getDotArrayThreadClass().getRfidStorageByteTypeList().size() > 0) {
                                byteType = operateHelper.getDotArrayThreadClass().getRfidStorageByteTypeList().get(0);
                            }
                            // The double_byte form accepts only hex digits, and an odd length is
                            // padded with a trailing "0"; for example, "ABC" becomes "ABC0". Any
                            // other character ends the job with 42.
                            if (byteType == ixvodorPrinterOperateAPI.RFIDStorageByteType.double_byte) {
                                if (rfidStr.matches("^[A-Fa-f0-9]+$")) {
                                    if (rfidStr.length() % 2 > 0) {
                                        rfidStr += "0";
                                    }
                                } else {
                                    System.out.println("RFID内容（" + rfidStr + "），不符合双字节类型存储规则！");
                                    if (operateHelper.getSendPrintNum() > 0) {
                                        //系列打印机发送取消打印指令
                                        operateCancelCommand();
                                    }
                                    operateHelper.callbackPrinterOperateInterface(42);
                                    return;
                                }
                            }
                            byte[] byteArray = null;
                            if (byteType == ixvodorPrinterOperateAPI.RFIDStorageByteType.double_byte) {
                                // Each pair of characters is combined into one byte, so a
                                // 24-character string gives 12 bytes. The padding above guarantees
                                // that charAt(z + 1) exists.
                                byteArray = new byte[rfidStr.length() / 2];
                                for (int z = 0; z < rfidStr.length(); z += 2) {
                                    char valueHigh = rfidStr.charAt(z);
                                    char valueLow = rfidStr.charAt(z + 1);
                                    byte uniteByte = ixvodorPrinterByteHelper.HexStringUnite2Bytes(valueHigh, valueLow);
                                    byteArray[z / 2] = uniteByte;
                                }
                            } else {
                                // In the single_byte form the text is turned into a hex string and
                                // cut to its first 256 characters before conversion. If the hex
                                // string is empty, byteArray stays null and no RFID frame is sent.
                                String hexStr = ixvodorPrinterByteHelper.toHexString(rfidStr);
                                if (!hexStr.isEmpty()) {
                                    if (hexStr.length() > 256) {
                                        hexStr = hexStr.substring(0, 256);
                                    }
                                    byteArray = ixvodorPrinterByteHelper.HexString2Bytes(hexStr);
                                }
                            }
                            if (byteArray != null) {
                                ArrayList<byte[]> byteList = new ArrayList<>();
                                byteList.add(byteArray);
                                //发送RFID写入数据指令
                                while (responseType == ResponseType.resend) {
                                    responseType = parsingResponseByteArray(
                                            operate1ACommand(byteList, location)).responseType;
                                }
                                if (responseType == ResponseType.resnull) {
                                    //打印机无应答
                                    j--;
                                    continue;
                                }
                                if (responseType == ResponseType.error) {
                                    //打印机响应异常
                                    j--;
                                    continue;
                                }
                                // The write succeeded (or the printer answered wait, pause, exit
                                // or success), so the image loop starts from resend again.
                                responseType = ResponseType.resend;
                            }
                        }
                        // The front entry of the image list holds the ordered blocks for the
                        // current label i.
                        ArrayList<ixvodorPrinterByteArrayHelper> printDotArray = operateHelper.getDotArrayThreadClass().getCurrDotByteArrayList().get(0);
                        if (printDotArray != null && printDotArray.size() > 0) {
                            // The x value sent with each block is one side of label i's rectangle:
                            // element 1 for print directions 0 and 2, element 0 otherwise. It is
                            // multiplied by CreateCP50DotArray.verticalScale and passed through
                            // MathFloat; for example, 100 × 1.5 gives 150 before MathFloat.
                            float verticalScale = CreateCP50DotArray.verticalScale;
                            int picCoordinatex;
                            if (operateHelper.getPrintDirect() == 0 || operateHelper.getPrintDirect() == 2) {
                                picCoordinatex = ixvodorPrinterManager.getInstance().
                                        MathFloat((operateHelper.getDotArrayThreadClass().getLabelRectangleList().get(i))[1] * verticalScale);
                            } else {
                                picCoordinatex = ixvodorPrinterManager.getInstance().
                                        MathFloat((operateHelper.getDotArrayThreadClass().getLabelRectangleList().get(i))[0] * verticalScale);
                            }
                            boolean exitResponse = false;
                            // Blocks go out in list order while readIndex counts down, so the last
                            // block carries 0. For 3 blocks the values are 2, 1, 0.
                            for (int k = 0; k < printDotArray.size(); k++) {
                                ixvodorPrinterByteArrayHelper byteHelper = printDotArray.get(k);
                                int readIndex = printDotArray.size() - k - 1;
                                //发送打印数据指令
                                while (responseType == ResponseType.resend) {
                                    responseType = parsingResponseByteArray(
                                            operate1BCommand(byteHelper.getByteArray(), readIndex, byteHelper.getHeight(), picCoordinatex)).responseType;
                                    // A printer that keeps asking for the block again must not hold up a cancel.
                                    if (responseType == ResponseType.resend && operateHelper.isStopPrintThread()) {
                                        System.out.println("程序请求取消打印操作！");
                                        if (operateHelper.getSendPrintNum() > 0) {
                                            operateCancelCommand();
                                        }
                                        operateHelper.callbackPrinterOperateInterface(777);
                                        return;
                                    }
                                }
                                // While the printer reports wait, status is polled with search
                                // frames. A resend answer counts as still waiting, so only another
                                // type ends the poll.
                                while (responseType == ResponseType.wait) {
                                    responseType = parsingResponseByteArray(operateShakeHand(PrintTaskState.search)).responseType;
                                    if (responseType == ResponseType.resend) {
                                        responseType = ResponseType.wait;
                                    }
                                }
                                // An exit reply does not stop the remaining blocks: the flag is
                                // only recorded, and after the label completes the job is
                                // cancelled if more labels remain.
                                if (responseType == ResponseType.exit) {
                                    //当次打印未完成，请求取消打印
                                    exitResponse = true;
                                }
                                // On resnull or error the block loop stops, and the continue below
                                // repeats this copy. It starts again from the status poll and
                                // resends every block from the first one.
                                if (responseType == ResponseType.resnull) {
                                    //打印机无应答
                                    j--;
                                    break;
                                }
                                if (responseType == ResponseType.error) {
                                    //打印机响应异常
                                    j--;
                                    break;
                                }
                                responseType = ResponseType.resend;
                            }
                            if (responseType == ResponseType.resnull) {
                                continue;
                            }
                            if (responseType == ResponseType.error) {
                                continue;
                            }
                            // The sent number advances only after every block of the label went
                            // out without resnull or error, and each finished label reports 999.
                            operateHelper.setSendPrintNum(i * operateHelper.getPrintCounts() + j);
                            System.out.println("======打印第" + operateHelper.getSendPrintNum() + "张，结束======");
                            operateHelper.callbackPrinterOperateInterface(999);
                            if (exitResponse) {
                                // An exit on the final label lets the job finish normally with 0;
                                // an earlier one cancels the job and reports -1.
                                if (operateHelper.getSendPrintNum() < operateHelper.getPrintListCount() * operateHelper.getPrintCounts()) {
                                    System.out.println("打印机请求取消打印操作！");
                                    //系列打印机发送取消打印指令
                                    operateCancelCommand();
                                    operateHelper.callbackPrinterOperateInterface(-1);
                                    return;
                                }
                            }
                        }
                    } else {
                        // No content for this label ends the whole job with 14, sending a cancel
                        // first only if labels were already sent.
                        System.out.println("无打印内容！");
                        if (operateHelper.getSendPrintNum() > 0) {
                            //系列打印机发送取消打印指令
                            operateCancelCommand();
                        }
                        operateHelper.callbackPrinterOperateInterface(14);
                        return;
                    }
                }
                // After all copies of label i, the front entry of each list is removed and the
                // ready count drops by one. This puts the next label's data at index 0, where the
                // code above reads it.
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
            // Reached only when every label and copy has been sent.
            operateHelper.callbackPrinterOperateInterface(0);
            System.out.println("打印操作完成！");
        } catch (Exception e) {
            System.out.println("发送打印操作指令异常，原因：" + e.getMessage());
            operateHelper.callbackPrinterOperateInterface(2);
        }
    }

    /**
     * 发送状态查询/恢复/暂停/取消握手指令（0x66）
     */
    private byte[] operateShakeHand(PrintTaskState printTaskState) {
        // The frame is 6 bytes: 0x66, length 6, 0x00, command 0x10, a task byte, and the check
        // byte computed once the other bytes are set.
        byte[] commandbyte = new byte[6];
        commandbyte[0] = 0x66;
        commandbyte[1] = 0x06;
        commandbyte[2] = 0x00;
        commandbyte[3] = 0x10;
        byte tasktype = 0x00;
        // The task byte is 1 for pause, 2 for restore and 3 for cancel; search keeps 0.
        switch (printTaskState) {
            case pause:
                tasktype = 0x01;
                break;
            case restore:
                tasktype = 0x02;
                break;
            case cancel:
                tasktype = 0x03;
                break;
        }
        commandbyte[4] = tasktype;
        commandbyte[5] = operateHelper.getCheckNum(commandbyte);
        return operateHelper.sendMessage(commandbyte, 0, true, 5000);
    }

    /**
     * 解析返回的byte信息
     */
    private ResponseResult parsingResponseByteArray(byte[] returnByteArray) {
        // A null or empty reply gives resnull. A reply shorter than 36 bytes gives resnull when it
        // has at least 6 bytes and byte 3 is 0x11, and resend otherwise, so callers send again.
        // Full replies are decoded from bytes 4 and 35.
        ResponseResult responseResult = new ResponseResult();
        if (returnByteArray == null || returnByteArray.length <= 0) {
            responseResult.responseType = ResponseType.resnull;
            return responseResult;
        }
        if (returnByteArray.length < 36) {
            if (returnByteArray.length >= 6) {
                if(returnByteArray[3] == 0x11){
                    responseResult.responseType = ResponseType.resnull;
                    return responseResult;
                }
            }
            responseResult.responseType = ResponseType.resend;
            return responseResult;
        }
        int errorcode = 0;
        // The low six bits of byte 4 select the error code through this table, and unlisted values
        // map to 35. Value 16 returns exit at once, leaving reError at 0.
        switch (returnByteArray[4] & 0x3f) {
            case 0:
                errorcode = 0;
                break;
            case 1:
                errorcode = 17;
                break;
            case 2:
                errorcode = 7;
                break;
            case 3:
                errorcode = 15;
                break;
            case 4:
                errorcode = 19;
                break;
            case 5:
                errorcode = 20;
                break;
            case 6:
                errorcode = 40;
                break;
            case 7:
                errorcode = 21;
                break;
            case 8:
                errorcode = 29;
                break;
            case 9:
                errorcode = 24;
                break;
            case 10:
                errorcode = 22;
                break;
            case 11:
                errorcode = 12;
                break;
            case 12:
                errorcode = 27;
                break;
            case 13:
                errorcode = 37;
                break;
            case 14:
                errorcode = 38;
                break;
            case 15:
                errorcode = 39;
                break;
            case 16:
                responseResult.responseType = ResponseType.exit;
                return responseResult;
            default:
                errorcode = 35;
                break;
        }
        responseResult.reError = errorcode;
        // The top three bits of byte 35 are taken as 0 to 7; for example, 0x60 gives 3, which
        // returns exit.
        int compareValue = returnByteArray[35] & 0xff;
        compareValue >>= 5;
        byte compareByte = (byte) compareValue;
        // Checks run in a fixed order: pause (only with no error), exit, the wait bit 7 of byte 4,
        // the resend bit 6, then error or success. For example, byte 4 = 0x82 with byte 35 = 0
        // gives errorcode 7 and returns wait with reError 7.
        if (compareByte == 0x01 && errorcode == 0) {
            responseResult.responseType = ResponseType.pause;
            return responseResult;
        } else if (compareByte == 0x03) {
            //打印任务终止
            responseResult.responseType = ResponseType.exit;
            return responseResult;
        } else if (((returnByteArray[4] & 0x80) >> 7) == 1) {
            responseResult.responseType = ResponseType.wait;
            return responseResult;
        } else if (((returnByteArray[4] & 0x40) >> 6) == 1) {
            responseResult.responseType = ResponseType.resend;
            return responseResult;
        } else if (errorcode != 0) {
            responseResult.responseType = ResponseType.error;
            return responseResult;
        } else {
            responseResult.responseType = ResponseType.success;
            return responseResult;
        }
    }

    /**
     * 发送打印状态查询操作（握手查询）
     */
    private void operateShakeHandCommand() {
        // An exit stays untouched for the caller to see. A previous resnull becomes resend so that
        // the printer is asked again.
        if (responseType == ResponseType.exit) {
            return;
        }
        if (responseType == ResponseType.resnull) {
            responseType = ResponseType.resend;
        }
        // Local to each call, so a printer error that persists across copies is reported again at
        // the first poll of each copy.
        int mLastErrorCode = 0;
        // Loops while the state is resend, pause, error or wait and no stop is requested. It
        // leaves on success, exit or resnull, or on stop with the state unchanged.
        while (true) {
            if (responseType == ResponseType.resend ||
                    responseType == ResponseType.pause ||
                    responseType == ResponseType.error ||
                    responseType == ResponseType.wait) {
                if (!operateHelper.isStopPrintThread()) {
                    // An application pause not yet passed to the printer is sent as a pause frame
                    // until the reply is not resend, and autoPause is set so it is sent only once.
                    if (operateHelper.isPausePrintThread()
                            && !operateHelper.isPrinterAutoPause()) {
                        //请求暂停打印
                        System.out.println("程序请求暂停打印操作！");
                        operateHelper.setPrinterAutoPause(true);
                        responseType = ResponseType.resend;
                        while (responseType == ResponseType.resend) {
                            responseType = parsingResponseByteArray(
                                    operateShakeHand(PrintTaskState.pause)).responseType;
                        }
                    }
                    // A resume after a pause sends restore frames until the reply is not resend.
                    // If the last restore reply carried no error code, the remembered error is
                    // cleared so the same error can be reported again.
                    if (!operateHelper.isPausePrintThread()
                            && operateHelper.isPrinterAutoPause()) {
                        //请求恢复打印
                        System.out.println("程序请求恢复打印操作！");
                        operateHelper.setPrinterAutoPause(false);
                        responseType = ResponseType.resend;
                        int restoreError = 0;
                        while (responseType == ResponseType.resend) {
                            ResponseResult restoreResult = parsingResponseByteArray(
                                    operateShakeHand(PrintTaskState.restore));
                            responseType = restoreResult.responseType;
                            restoreError = restoreResult.reError;
                        }
                        if (restoreError == 0) {
                            mLastErrorCode = 0;
                        }
                    }
                    ResponseResult responseResult = parsingResponseByteArray(
                            operateShakeHand(PrintTaskState.search));
                    responseType = responseResult.responseType;
                    // A printer error sets autoPause, so the next pass treats the job as paused;
                    // when the printer later answers success, autoPause is cleared.
                    if (responseType == ResponseType.error) {
                        //请求暂停打印
                        operateHelper.setPrinterAutoPause(true);
                    }
                    // Code 34 is reported only when the printer itself paused, meaning neither the
                    // application pause flag nor autoPause was already set.
                    if (responseType == ResponseType.pause) {
                        if (!operateHelper.isPausePrintThread()
                                && !operateHelper.isPrinterAutoPause()) {
                            //打印机请求暂停打印
                            System.out.println("打印机请求暂停打印操作！");
                            operateHelper.callbackPrinterOperateInterface(34);
                        }
                        operateHelper.setPrinterAutoPause(true);
                    }
                    // Code 36 is reported when the printer resumes while the application pause
                    // flag and autoPause are both still set.
                    if (responseType == ResponseType.success) {
                        if (operateHelper.isPausePrintThread()
                                && operateHelper.isPrinterAutoPause()) {
                            //打印机请求恢复打印
                            System.out.println("打印机请求恢复打印操作！");
                            operateHelper.callbackPrinterOperateInterface(36);
                        }
                        operateHelper.setPrinterAutoPause(false);
                        mLastErrorCode = 0;
                    }
                    // An error code is reported only when it changes, so repeated polls in the
                    // same error do not repeat the callback. Success and a restore answered without
                    // an error clear the code, so the same error can be reported again later.
                    if (mLastErrorCode != responseResult.reError) {
                        mLastErrorCode = responseResult.reError;
                        if (mLastErrorCode != 0) {
                            operateHelper.callbackPrinterOperateInterface(mLastErrorCode);
                        }
                    }
                } else {
                    break;
                }
            } else {
                break;
            }
        }
    }
    /**
     * 发送终止操作
     */
    private void operateCancelCommand() {
        // Does nothing unless the helper reports that the thread is stopping. The result is kept
        // in a local, so the shared responseType is not changed.
        if (!operateHelper.isStoppingPrintThread()) {
            return;
        }
        ResponseType cancelResponse = ResponseType.resend;
        // A short reply parses as resend, so cancel frames repeat until a full reply or no reply
        // arrives.
        while (cancelResponse == ResponseType.resend) {
            cancelResponse = parsingResponseByteArray(
                    operateShakeHand(PrintTaskState.cancel)).responseType;
        }
    }

    /**
     * 发送RFID写操作（0x1A）
     */
    private byte[] operate1ACommand(ArrayList<byte[]> rfidList, ixvodorPrinterOperateAPI.RFIDStorageLocation rfidStorage) {
        // Frame layout: 0x66, two length bytes, command 0x1a, then for each entry a section byte,
        // a length byte and the data, and finally the check byte. dataLen starts at 5 for the four
        // header bytes and the check byte; one 12-byte entry gives 5 + 14 = 19.
        ArrayList<byte[]> rfidByteList = new ArrayList<>();
        int dataLen = 5;
        for (byte[] rfidValue : rfidList) {
            dataLen += rfidValue.length + 2;
            byte[] rfidNewValue = new byte[rfidValue.length + 2];
            int rfidSectionType = 0x00;
            // The section byte is 0 for reserved, 1 for epc, 2 for tid and 3 for user; any other
            // location keeps 0.
            if (rfidStorage == ixvodorPrinterOperateAPI.RFIDStorageLocation.reserved) {
                rfidSectionType = 0x00;
            } else if (rfidStorage == ixvodorPrinterOperateAPI.RFIDStorageLocation.epc) {
                rfidSectionType = 1;
            } else if (rfidStorage == ixvodorPrinterOperateAPI.RFIDStorageLocation.tid) {
                rfidSectionType = 2;
            } else if (rfidStorage == ixvodorPrinterOperateAPI.RFIDStorageLocation.user) {
                rfidSectionType = 3;
            }
            rfidNewValue[0] = (byte) (rfidSectionType);
            // Only the low 8 bits of the data length fit in this byte.
            rfidNewValue[1] = (byte) (rfidValue.length & 0x000000ff);
            int m = 2;
            for (byte temp : rfidValue) {
                rfidNewValue[m] = temp;
                m++;
            }
            rfidByteList.add(rfidNewValue);
        }
        byte[] commandByte = new byte[dataLen];
        commandByte[0] = 0x66;
        byte[] dateByte = ixvodorPrinterByteHelper.HexString2Bytes(
                ixvodorPrinterByteHelper.Integer2HexString(commandByte.length));
        // Above 0xff, the two converted bytes are stored in swapped order at positions 1 and 2;
        // otherwise the single byte goes to position 1 and position 2 is 0. The same rule is used
        // for every two-byte field in operate1BCommand.
        if (commandByte.length > 0xff) {
            commandByte[1] = dateByte[1];
            commandByte[2] = dateByte[0];
        } else {
            commandByte[1] = dateByte[0];
            commandByte[2] = 0x00;
        }
        commandByte[3] = 0x1a;
        int m = 4;
        for (byte[] byteV : rfidByteList) {
            for (byte temp : byteV) {
                commandByte[m++] = temp;
            }
        }
        // The check byte is computed after every other byte is in place and written into the last
        // slot.
        commandByte[commandByte.length - 1] = operateHelper.getCheckNum(commandByte);
        return operateHelper.sendMessage(commandByte, 0);
    }

    /**
     * 发送打印标签数据信息（0x1b）
     */
    private byte[] operate1BCommand(byte[] imageArrays, int readIndex, int printRow, int xAxis) {
        // The length is the image bytes plus 17 header bytes plus 1 check byte; a 48-byte block
        // gives a 66-byte frame.
        int length = imageArrays.length + 17 + 1;
        byte[] commandByte = new byte[length];
        commandByte[0] = 0x66;
        byte[] dateByte = ixvodorPrinterByteHelper.HexString2Bytes(
                ixvodorPrinterByteHelper.Integer2HexString(length));
        if (length > 0xff) {
            commandByte[1] = dateByte[1];
            commandByte[2] = dateByte[0];
        } else {
            commandByte[1] = dateByte[0];
            commandByte[2] = 0x00;
        }
        commandByte[3] = 0x1b;
        byte argument_09 = 0x00;
        byte argument_04 = 0x00;
        //打印黑度
        int printDark = operateHelper.getDarkness();
        if (printDark > 0) {
            argument_09 = (byte) (0x1f & printDark);
        } else {
            argument_09 = 31;
        }
        //标签间隙类型
        int gaptype = 3;
        // A ddfGap of 0 or more forces gap type 1 regardless of the clearance type.
        if (operateHelper.getDdfGap() >= 0) {
            gaptype = 1;
        } else {
            switch (operateHelper.getLabelClearanceType()) {
                case translucent:
                    gaptype = 0;
                    break;
                case blackmark:
                    gaptype = 2;
                    break;
                case ddf:
                    gaptype = 1;
                    break;
                default:
                    gaptype = 3;
                    break;
            }
        }
        // Type 3 sets all three top bits (0xE0), type 1 sets 0x20, type 2 sets 0x40, and type 0
        // leaves them clear.
        if (gaptype == 3) {
            argument_09 |= 0xE0;
        } else {
            if (gaptype == 1) {
                argument_09 |= 0x20;
            } else if (gaptype == 2) {
                argument_09 |= 0x40;
            }
        }
        commandByte[4] = argument_09;
        //设置卡纸相关属性
        int cardthick = operateHelper.getCardThickMode();
        if (cardthick >= 0) {
            argument_04 = (byte) (0x07 & cardthick);
        } else {
            argument_04 = 0x07;
        }
        //标签保存
        boolean savelabel = operateHelper.getLabelSave();
        if(savelabel){
            argument_04 |= 0x08;
        }else{
            argument_04 &= 0xf7;
        }
        commandByte[5] = argument_04;
        // Bytes 6 and 7 carry the job total, label count × copies, and bytes 8 and 9 carry the
        // current print number, using the two-byte rule.
        dateByte = ixvodorPrinterByteHelper.HexString2Bytes(
                ixvodorPrinterByteHelper.Integer2HexString(operateHelper.getPrintListCount() * operateHelper.getPrintCounts()));
        if ((operateHelper.getPrintListCount() * operateHelper.getPrintCounts()) > 0xff) {
            commandByte[6] = dateByte[1];
            commandByte[7] = dateByte[0];
        } else {
            commandByte[6] = dateByte[0];
            commandByte[7] = 0x00;
        }
        dateByte = ixvodorPrinterByteHelper.HexString2Bytes(
                ixvodorPrinterByteHelper.Integer2HexString(operateHelper.getCurrPrintNum()));
        if (operateHelper.getCurrPrintNum() > 0xff) {
            commandByte[8] = dateByte[1];
            commandByte[9] = dateByte[0];
        } else {
            commandByte[8] = dateByte[0];
            commandByte[9] = 0x00;
        }
        int rfidSectionType = 0x0001;
        // Byte 10 is always 1 in this frame.
        commandByte[10] = (byte) rfidSectionType;
        // Bytes 11 and 12 carry the x value, bytes 13 and 14 the block height in rows, byte 15 the
        // low 8 bits of readIndex, and byte 16 is 0. Image data starts at byte 17.
        dateByte = ixvodorPrinterByteHelper.HexString2Bytes(
                ixvodorPrinterByteHelper.Integer2HexString(xAxis));
        if ((xAxis) > 0xff) {
            commandByte[11] = dateByte[1];
            commandByte[12] = dateByte[0];
        } else {
            commandByte[11] = dateByte[0];
            commandByte[12] = 0x00;
        }
        dateByte = ixvodorPrinterByteHelper.HexString2Bytes(
                ixvodorPrinterByteHelper.Integer2HexString(printRow));
        if (printRow > 0xff) {
            commandByte[13] = dateByte[1];
            commandByte[14] = dateByte[0];
        } else {
            commandByte[13] = dateByte[0];
            commandByte[14] = 0x00;
        }
        commandByte[15] = (byte) (0xff & readIndex);
        commandByte[16] = 0x00;
        int m = 17;
        for (byte temp : imageArrays) {
            commandByte[m++] = temp;
        }
        commandByte[commandByte.length - 1] = operateHelper.getCheckNum(commandByte);
        return operateHelper.sendMessage(commandByte, 0, true, 5000);
    }
    /**
     * 任务打印状态类型
     */
    private enum PrintTaskState {
        //查询，暂停，恢复，取消
        search, pause, restore, cancel
    }
    /**
     * 打印机回应类型
     */
    private enum ResponseType {
        /**
         * Produced by parsingResponseByteArray. resnull means a null or empty reply, or a short
         * reply with 0x11 in byte 3; resend covers other short replies and replies with bit 6 set.
         */
        wait, error, pause, resend, exit, success, resnull
    }
    /**
     * 解析返回的打印机响应byte信息
     */
    private class ResponseResult {
        /**
         * Every path of parsingResponseByteArray sets this type, so the default is never returned
         * unchanged.
         */
        private ResponseType responseType = ResponseType.success;
        /**
         * Set only by full status replies whose low six bits are not 16; short replies leave it at
         * 0.
         */
        private int reError = 0;  //打印机反馈的错误码值
    }
}
