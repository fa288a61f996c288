/*
 * Runs one print job on its own thread against a printer that takes framed byte commands. Each
 * frame built here starts with 0x66, carries a two-byte length, a command byte and a trailing
 * check byte, and goes out through the shared helper. parsingResponseByteArray reduces the reply
 * to a ResponseType and a callback error code. run waits for a connection, a free serial line and
 * queued dot data, then for each queued label and each copy it polls status with 0x10 frames, may
 * write tag data with a 0x1A frame, and streams the image segments with 0x1B frames. The
 * responseType field is state shared by all these steps: loops resend a frame while it reads
 * resend, so it must be reset to resend before each new send.
 */
package com.ixvodor.wewinprinter_api.printer;

import com.ixvodor.wewinprinter_api.ixvodorPrinterByteArrayHelper;
import com.ixvodor.wewinprinter_api.ixvodorPrinterOperateAPI;
import com.ixvodor.wewinprinter_api.ixvodorPrinterOperateHelper;
import com.ixvodor.wewinprinter_utils.ixvodorPrinterAsyncProgress;
import com.ixvodor.wewinprinter_utils.ixvodorPrinterByteHelper;

import java.util.ArrayList;

// 通信指令操作类
class OperateP31PrinterRunnable implements Runnable {
    // 打印机状态枚举
    private enum PrintTaskState {
        /**
         * search is the only value sent with flag 0 and is used for plain status polls; the other
         * values ask the printer to pause, restore or cancel the job.
         */
        search, pause, restore, cancel
    }
    // 打印机响应内容的枚举
    private enum ResponseType {
        /**
         * Steers the send loops: resend repeats the same frame, wait keeps polling, exit or
         * resnull after a status poll end the job in run, and resnull or error after a data frame
         * make the current copy be printed again.
         */
        wait, error, pause, resend, exit, success, resnull
    }
    // 打印机响应内容处理结果的类
    private class ResponseResult {
        /**
         * reError stays 0 for short, empty or missing replies and for the printer code that maps
         * straight to exit.
         */
        private ResponseType responseType = ResponseType.success;
        private int reError = 0;
    }


    // 打印机打印指令响应状态
    private ResponseType responseType = ResponseType.resend;

    // 操作类
    private ixvodorPrinterOperateHelper operateHelper;


    /**
     *
     * 构造函数
     *
     */
    public OperateP31PrinterRunnable(ixvodorPrinterOperateHelper paramHelper){
        // The helper supplies the connection, the job settings, the pause and stop flags, the
        // callbacks and the dot data producer used throughout run.
        operateHelper = paramHelper;
    }

    /**
     *
     * 握手指令
     *
     * @param state 状态值（搜索、暂停、恢复、取消）
     *
     */
    private byte[] operateShakeHand(PrintTaskState state) {
        // Builds the fixed six-byte 0x10 frame: header, length 6 split into a low and a high byte,
        // command, request flag and check byte. The raw reply from sendMessage is returned
        // unparsed for parsingResponseByteArray.
        byte[] dataByte = new byte[6];
        //报文头
        dataByte[0] = (byte) 0x66;
        //报文长度（低位）
        dataByte[1] = (byte) 0x06;
        dataByte[1] = (byte) (dataByte[1] & 0xff);
        //报文长度（高位）
        dataByte[2] = (byte) 0x00;
        //指令
        dataByte[3] = (byte) 0x10;
        //前端暂停命令标志（0：不是，1：前端请求暂停，2：前端请求恢复，3：前端请求取消）
        switch (state) {
            case pause:
                dataByte[4] = (byte) 0x01;
                break;
            case restore:
                dataByte[4] = (byte) 0x02;
                break;
            case cancel:
                dataByte[4] = (byte) 0x03;
                break;
            default:
                // Only search reaches this branch, so a status poll sends flag 0.
                dataByte[4] = (byte) 0x00;
                break;
        }
        //校验
        dataByte[5] = operateHelper.getCheckNum(dataByte);
        //发送命令
        return this.operateHelper.sendMessage(dataByte, 0, true, 5000);
    }

    /**
     *
     * 握手指令处理
     *
     */
    private void operateShakeHandCommand() {
        // Returns at once when an earlier step reported exit, leaving that value for run to act
        // on.
        if (responseType == ResponseType.exit) {
            return;
        }
        // The polling loop below does not run on resnull, so a missing earlier reply is turned
        // into resend to force at least one poll.
        if (responseType == ResponseType.resnull) {
            responseType = ResponseType.resend;
        }
        // lastError holds the last error code passed to the callback, so a condition that lasts
        // across polls is reported once; for example, replies carrying 7, 7, 7 give a single
        // callback with 7.
        int lastError = 0;
        //检查打印机状态
        while ((responseType == ResponseType.resend || responseType == ResponseType.pause || responseType == ResponseType.error
                || responseType == ResponseType.wait) && !this.operateHelper.isStopPrintThread()) {
            // 程序请求暂停
            if (operateHelper.isPausePrintThread() && !operateHelper.isPrinterAutoPause()) {
                // This branch runs only on the first pass after the app sets its pause flag,
                // because the auto-pause flag set next blocks re-entry. The pause frame is
                // repeated until the reply is anything but resend.
                System.out.println("程序请求暂停打印操作！");
                operateHelper.setPrinterAutoPause(true);
                responseType = ResponseType.resend;
                while (responseType == ResponseType.resend) {
                    byte[] dataByte = operateShakeHand(PrintTaskState.pause);
                    ResponseResult res = parsingResponseByteArray(dataByte);
                    responseType = res.responseType;
                }
            }
            // 程序请求恢复打印
            if (!operateHelper.isPausePrintThread() && operateHelper.isPrinterAutoPause()) {
                // The type from the restore reply is overwritten by the status query that follows,
                // so only its error code is kept.
                System.out.println("程序请求恢复打印操作！");
                // The restore request is sent once in the same way. The error memory is cleared
                // only when the restore reply carries no error, so a lasting error is reported once.
                operateHelper.setPrinterAutoPause(false);
                responseType = ResponseType.resend;
                int restoreError = 0;
                while (responseType == ResponseType.resend) {
                    byte[] dataByte = operateShakeHand(PrintTaskState.restore);
                    ResponseResult res = parsingResponseByteArray(dataByte);
                    responseType = res.responseType;
                    restoreError = res.reError;
                }
                // Example: a restore reply carrying error 7 leaves lastError at 7, so if the next
                // query still reports 7 no second callback is made.
                if (restoreError == 0) {
                    lastError = 0;
                }
            }
            // 获取打印机错误信息
            byte[] dataByte = operateShakeHand(PrintTaskState.search);
            ResponseResult res = parsingResponseByteArray(dataByte);
            responseType = res.responseType;
            // 若打印机出错，则标记为暂停
            if (responseType == ResponseType.error) {
                // An error marks the job as auto-paused; the flag stays until a success reply or
                // an app restore clears it.
                operateHelper.setPrinterAutoPause(true);
            }
            // 打印机请求暂停打印操作【进度条变为恢复按钮】
            if (responseType == ResponseType.pause) {
                // Callback 34 fires only when neither the app nor an earlier reply has paused the
                // job, so a printer that keeps reporting pause triggers it once.
                if (!operateHelper.isPausePrintThread() && !operateHelper.isPrinterAutoPause()) {
                    System.out.println("打印机请求暂停打印操作！");
                    operateHelper.callbackPrinterOperateInterface(34);
                }
                operateHelper.setPrinterAutoPause(true);
            }
            // 打印机自动恢复打印操作【恢复按钮变为暂停进度条】
            if (responseType == ResponseType.success) {
                // Callback 36 is made only when the app pause flag is still on while the printer
                // reports success after an auto-pause. The auto-pause flag is cleared either way.
                if (operateHelper.isPausePrintThread() && operateHelper.isPrinterAutoPause()) {
                    System.out.println("打印机请求恢复打印操作！");
                    operateHelper.callbackPrinterOperateInterface(36);
                }
                operateHelper.setPrinterAutoPause(false);
                // A success reply carries error 0, so clearing lastError here keeps the comparison
                // below silent.
                lastError = 0;
            }
            // 打印机返回错误信息【如缺纸、开盖、碳带切换】
            if (lastError != res.reError) {
                lastError = res.reError;
                // A change back to 0 only updates the stored code; no callback is made for the
                // cleared state.
                if (lastError != 0) {
                    operateHelper.callbackPrinterOperateInterface(lastError);
                }
            }
        }
    }

    /**
     *
     * 取消操作
     *
     */
    private void operateCancelCommand() {
        // Does nothing unless the helper reports that stopping is in progress. Otherwise it sends
        // the cancel frame until the reply is not resend, and ignores what that last reply says.
        if (!this.operateHelper.isStoppingPrintThread()) {
            return;
        }
        //清空缓冲和页
        ResponseType cancelType = ResponseType.resend;
        while (cancelType == ResponseType.resend) {
            byte[] dataByte;
            dataByte = operateShakeHand(PrintTaskState.cancel);
            ResponseResult res = parsingResponseByteArray(dataByte);
            cancelType = res.responseType;
        }
    }
    /**
     *
     * 1A指令操作
     *
     * @param rfidList RFID/NFC标签内容数据
     * @param location 存储区域（EPC/用户区/TID/保留区）
     *
     */
    private byte[] operate1ACommand(ArrayList<byte[]> rfidList,ixvodorPrinterOperateAPI.RFIDStorageLocation location){
        // Size is a base of 5 (header, two length bytes, command, check byte) plus 2 + length for
        // each entry. One 12-byte content gives 5 + 14 = 19, with the entry at indexes 4 to 17 and
        // the check byte at 18.
        int dataLen = 5;
        int dataIndex;
        ArrayList<byte[]> rfidContentList = new ArrayList<>();
        for (byte[] itemRFID : rfidList) {
            dataLen += 2 + itemRFID.length;
            byte[] rfid = new byte[2 + itemRFID.length];
            switch (location) {
                // Area code in the entry's first byte: reserved 0x00, tid 0x02, user 0x03, and epc
                // or any other value 0x01.
                case reserved:
                    rfid[0] = 0x00;
                    break;
                case tid:
                    rfid[0] = 0x02;
                    break;
                case user:
                    rfid[0] = 0x03;
                    break;
                default:
                    rfid[0] = 0x01;
                    break;
            }
            //写入长度
            rfid[1] = (byte) (itemRFID.length & 0xff);
            dataIndex = 2;
            for (byte item : itemRFID) {
                rfid[dataIndex] = item;
                dataIndex++;
            }
            rfidContentList.add(rfid);
        }
        //初始化发送缓冲区
        byte[] dataByte = new byte[dataLen];
        dataByte[0] = 0x66;
        byte[] dataRFID = ixvodorPrinterByteHelper.HexString2Bytes(ixvodorPrinterByteHelper.Integer2HexString(dataLen));
        // The buffer length equals dataLen, so this uses the same length split as
        // operate1BCommand. Over 255, the helper's second byte fills index 1 and its first byte
        // fills index 2; otherwise its first byte goes to index 1 and index 2 is 0.
        if (dataByte.length > 255) {
            //报文长度
            dataByte[1] = dataRFID[1];
            dataByte[1] = (byte) (dataByte[1] & 0xff);
            dataByte[2] = dataRFID[0];
            dataByte[2] = (byte) (dataByte[2] & 0xff);
        } else {
            //报文长度
            dataByte[1] = dataRFID[0];
            dataByte[1] = (byte) (dataByte[1] & 0xff);
            dataByte[2] = 0x00;
        }
        //指令头
        dataByte[3] = 0x1A;
        // Entries are copied in list order right after the command byte, filling the frame up to
        // the slot before the check byte.
        dataIndex = 4;
        for (byte[] itemRFID : rfidContentList) {
            for (byte item : itemRFID) {
                dataByte[dataIndex] = item;
                dataIndex++;
            }
        }
        //校验
        dataByte[dataByte.length - 1] = operateHelper.getCheckNum(dataByte);
        //发送命令
        return operateHelper.sendMessage(dataByte, 0);
    }

    /**
     *
     * 1B指令操作
     *
     * @param startIndex   剩余分段数
     * @param dotBytes     点阵字节数组
     * @param curImgHeight 图像高度
     * @param labelHeight  标签打印长度
     *
     */
    private byte[] operate1BCommand(byte[] dotBytes, int startIndex, int curImgHeight, int labelHeight) {
        //分配发送缓冲实例
        int dataLen = 17 + dotBytes.length + 1;
        //初始化
        byte[] dataByte = new byte[dataLen];
        //报文头
        dataByte[0] = 0x66;
        //数据长度
        byte[] dataRFID = ixvodorPrinterByteHelper.HexString2Bytes(ixvodorPrinterByteHelper.Integer2HexString(dataLen));
        // The frame is 17 fixed bytes, then the dot data, then a check byte. 300 dot bytes give
        // 318, which is above 255 and so takes the two-byte length form. Indexes 4 to 16 hold
        // options, copy counters, heights, the remaining segment count and a zero.
        if (dataLen > 255) {
            //报文长度
            dataByte[1] = dataRFID[1];
            dataByte[1] = (byte) (dataByte[1] & 0xff);
            dataByte[2] = dataRFID[0];
            dataByte[2] = (byte) (dataByte[2] & 0xff);
        } else {
            //报文长度
            dataByte[1] = dataRFID[0];
            dataByte[1] = (byte) (dataByte[1] & 0xff);
            dataByte[2] = 0x00;
        }
        //指令头
        dataByte[3] = 0x1B;
        //操作参数（浓度默认0x1f）
        byte optInfo1 = 0x1f;
        // A darkness above 0 replaces the default 0x1f with its low five bits, so 10 gives 0x0A
        // and 40 gives 8; 0 or a negative value keeps 0x1f.
        int density = operateHelper.getDarkness();
        if(density > 0){
            optInfo1 = (byte) (density & 0x1f);
        }
        // Bits 5 to 7 carry the paper type. A gap of 0 or more forces 0x20 whatever the clearance
        // type; otherwise ddf sets 0x20, translucent sets nothing, blackmark sets 0x40 and any
        // other type sets all three (0xE0). Example: darkness 10 with blackmark and a negative gap
        // gives 0x4A.
        if (operateHelper.getDdfGap() >=0){
            optInfo1 |= 0x20;
        }
        else {
            //纸张类型
            switch (operateHelper.getLabelClearanceType()) {
                case ddf:
                    optInfo1 |= 0x20;
                    break;
                case translucent:
                    break;
                case blackmark:
                    optInfo1 |= 0x40;
                    break;
                default:
                    optInfo1 |= 0xE0;
                    break;
            }
        }
        dataByte[4] = optInfo1;
        //控制参数
        byte optInfo2 = 0x00;
        //剥离
        if (operateHelper.getLabelSave()) {
            optInfo2 |= 0x08;
        }
        //切割类型（默认7）
        int cutType = operateHelper.getLabelCutType();
        // The control byte has bit 3 for label saving and the cut type in the low three bits. A
        // negative cut type becomes 7 and larger ones are masked, so 9 becomes 1; saving on with
        // cut type 2 gives 0x0A.
        if (cutType >= 0) {
            cutType = cutType & 0x07;
        } else {
            cutType = 0x07;
        }
        optInfo2 |= cutType;
        dataByte[5] = optInfo2;
        //总打印份数
        dataRFID = ixvodorPrinterByteHelper.HexString2Bytes(ixvodorPrinterByteHelper.Integer2HexString(operateHelper.getPrintListCount() * operateHelper.getPrintCounts()));
        // The total is the label count times the copies per label, so 3 labels with 2 copies each
        // send 6, split into low and high bytes like the frame length.
        if (operateHelper.getPrintListCount() * operateHelper.getPrintCounts() > 255) {
            dataByte[6] = dataRFID[1];
            dataByte[6] = (byte) (dataByte[6] & 0xff);
            dataByte[7] = dataRFID[0];
            dataByte[7] = (byte) (dataByte[7] & 0xff);
        } else {
            dataByte[6] = dataRFID[0];
            dataByte[6] = (byte) (dataByte[6] & 0xff);
            dataByte[7] = 0x00;
        }
        //当前张数
        dataRFID = ixvodorPrinterByteHelper.HexString2Bytes(ixvodorPrinterByteHelper.Integer2HexString(operateHelper.getCurrPrintNum()));
        // run sets the current number before building the frame; the second copy of the second
        // label with 2 copies each is 4.
        if (operateHelper.getCurrPrintNum() > 255) {
            dataByte[8] = dataRFID[1];
            dataByte[8] = (byte) (dataByte[8] & 0xff);
            dataByte[9] = dataRFID[0];
            dataByte[9] = (byte) (dataByte[9] & 0xff);
        } else {
            dataByte[8] = dataRFID[0];
            dataByte[8] = (byte) (dataByte[8] & 0xff);
            dataByte[9] = 0x00;
        }
        //当前份数
        dataByte[10] = 0x01;
        //标签打印长度
        dataRFID = ixvodorPrinterByteHelper.HexString2Bytes(ixvodorPrinterByteHelper.Integer2HexString(labelHeight));
        // labelHeight is the scaled label length worked out in run and is the same for every
        // segment of a copy, while curImgHeight below is this segment's own height.
        if (labelHeight > 255) {
            dataByte[11] = dataRFID[1];
            dataByte[11] = (byte) (dataByte[11] & 0xff);
            dataByte[12] = dataRFID[0];
            dataByte[12] = (byte) (dataByte[12] & 0xff);
        } else {
            dataByte[11] = dataRFID[0];
            dataByte[11] = (byte) (dataByte[11] & 0xff);
            dataByte[12] = 0x00;
        }
        //图像高度
        dataRFID = ixvodorPrinterByteHelper.HexString2Bytes(ixvodorPrinterByteHelper.Integer2HexString(curImgHeight));
        if (curImgHeight > 255) {
            dataByte[13] = dataRFID[1];
            dataByte[13] = (byte) (dataByte[13] & 0xff);
            dataByte[14] = dataRFID[0];
            dataByte[14] = (byte) (dataByte[14] & 0xff);
        } else {
            dataByte[13] = dataRFID[0];
            dataByte[13] = (byte) (dataByte[13] & 0xff);
            dataByte[14] = 0x00;
        }
        //剩余分段数
        dataByte[15] = (byte) (startIndex & 0xff);
        //剥离模式
        dataByte[16] = 0x00;
        //内容
        int index = 17;
        // Dot data starts right after the fixed part at index 17, and the check byte is computed
        // once the buffer is filled.
        for (byte itemArray : dotBytes) {
            dataByte[index] = itemArray;
            index++;
        }
        //校验码
        dataByte[dataByte.length - 1] = operateHelper.getCheckNum(dataByte);
        //发送命令
        return this.operateHelper.sendMessage(dataByte, 0, true, 5000);
    }

    /**
     *
     * 解析打印机返回数据包
     *
     * @param returnMsg 打印机返回的数据
     *
     */
    private ResponseResult parsingResponseByteArray(byte[] returnMsg) {
        //比较接收到的数据，确定各项信息
        ResponseResult result = new ResponseResult();
        // Only replies of at least 36 bytes are read as full status reports. A null or empty reply
        // becomes resnull.
        if (returnMsg != null && returnMsg.length > 0) {
            if (returnMsg.length >= 36) {//返回至少为36个字节
                int error;
                //打印机错误码转换为回调错误码
                switch (((int) returnMsg[4]) & 0x3f) {
                    // The low six bits of byte 4 hold the printer's error code, which is mapped to
                    // a callback code here. Code 16 returns exit at once with reError 0, and codes
                    // missing from the table map to 35.
                    case 0:
                        error = 0;
                        break;
                    case 1:
                        error = 17;
                        break;
                    case 2:
                        error = 7;
                        break;
                    case 3:
                        error = 15;
                        break;
                    case 4:
                        error = 19;
                        break;
                    case 5:
                        error = 20;
                        break;
                    case 6:
                        error = 40;
                        break;
                    case 7:
                        error = 21;
                        break;
                    case 8:
                        error = 29;
                        break;
                    case 9:
                        error = 24;
                        break;
                    case 10:
                        error = 22;
                        break;
                    case 11:
                        error = 12;
                        break;
                    case 12:
                        error = 27;
                        break;
                    case 13:
                        error = 37;
                        break;
                    case 14:
                        error = 38;
                        break;
                    case 15:
                        error = 39;
                        break;
                    case 16:
                        result.responseType = ResponseType.exit;
                        return result;
                    default:
                        error = 35;
                        break;
                }
                result.reError = error;
                // rfidState is the top three bits of byte 35, so 0x20 gives 1 and 0x60 gives 3.
                int rfidState = (returnMsg[35] & 0xff) >> 5;
                // Checks run in this order and the first match wins: state 1 with no error is
                // pause, state 3 is exit, bit 7 of byte 4 is wait, and bit 6 is resend. Only after
                // those does the error code choose error or success. Example: byte 4 = 0x82 with
                // state 0 gives error 7 and type wait.
                if (rfidState == 1 && error == 0) {
                    result.responseType = ResponseType.pause;
                } else if (rfidState == 3) {
                    result.responseType = ResponseType.exit;
                } else if ((returnMsg[4] & 0x80) >> 7 == 1) {
                    result.responseType = ResponseType.wait;
                } else if ((returnMsg[4] & 0x40) >> 6 == 1) {
                    result.responseType = ResponseType.resend;
                } else {
                    if (error != 0) {
                        result.responseType = ResponseType.error;
                    } else {
                        result.responseType = ResponseType.success;
                    }
                }
            } else {
                // A short reply of at least six bytes whose command byte is 17 is treated like no
                // reply; any other short reply makes the caller send the frame again.
                if (returnMsg.length >= 6 && returnMsg[3] == 17) {
                    result.responseType = ResponseType.resnull;
                } else {
                    result.responseType = ResponseType.resend;
                }
            }
        } else {
            result.responseType = ResponseType.resnull;
        }
        return result;
    }

    /**
     *
     * 运行方法
     *
     */
    @Override
    public void run() {
        // Any exception during the job ends it with callback 2. Every other exit path returns
        // right after a final callback.
        try {
            int linkCount = 0;
            // Waits at most about one second for a connection. linkCount rises once per 100 ms
            // sleep, and when it reaches 10 without a connection the job ends with 23. A stop
            // request ends it with 777 instead.
            while (!this.operateHelper.isConnected() && linkCount <= 10) {
                if (this.operateHelper.isStopPrintThread()) {
                    System.out.println("程序请求取消打印操作！");
                    this.operateHelper.callbackPrinterOperateInterface(777);
                    return;
                } else if (linkCount >= 10) {
                    System.out.println("打印机连接异常！");
                    // 异常退出，进度条显示消失
                    this.operateHelper.callbackPrinterOperateInterface(23);
                    return;
                }
                linkCount++;
                try {
                    Thread.sleep(100L);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Then waits in 10 ms steps while a connection check is running, still honouring a
            // stop request.
            while (this.operateHelper.isCheckingConnection()) {
                if (this.operateHelper.isStopPrintThread()) {
                    System.out.println("程序请求取消打印操作！");
                    this.operateHelper.callbackPrinterOperateInterface(777);
                    return;
                }
                try {
                    Thread.sleep(10L);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // A busy serial line ends the job with 41 before any frame is sent.
            if (this.operateHelper.isSerialWorking()) {
                System.out.println("打印机串口被占用！");
                this.operateHelper.callbackPrinterOperateInterface(41);
                return;
            }
            //等待有待打印的点阵数据后才能执行此次打印操作
            while (this.operateHelper.getDotArrayThreadClass().getPrintWaitCount() <= 0) {
                // Polls every 5 ms until the dot data producer has queued at least one label,
                // showing the waiting texts meanwhile.
                if (this.operateHelper.isStopPrintThread()) {
                    System.out.println("程序请求取消打印操作！");
                    this.operateHelper.callbackPrinterOperateInterface(777);
                    return;
                }
                ixvodorPrinterAsyncProgress.showTitle = operateHelper.showAsyncProcessTitle(ixvodorPrinterOperateHelper.AsyncProcessTitle.waiting);
                ixvodorPrinterAsyncProgress.showMessage = operateHelper.showAsyncProcessMessage(ixvodorPrinterOperateHelper.AsyncProcessMessage.waiting);
                try {
                    Thread.sleep(5L);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            //获取打印机状态
            while (responseType == ResponseType.resend) {
                // responseType starts as resend, so this restore frame is sent at least once and
                // repeated while the printer asks for it again. Any other result is passed on to
                // operateShakeHandCommand in the copy loop.
                if (operateHelper.isStopPrintThread()) {
                    System.out.println("程序请求取消打印操作！");
                    //异常退出，进度条显示消失
                    this.operateHelper.callbackPrinterOperateInterface(777);
                    return;
                }
                byte[] dataByte = operateShakeHand(PrintTaskState.restore);
                ResponseResult res = parsingResponseByteArray(dataByte);
                responseType = res.responseType;
            }
            if (!operateHelper.isHiddenPrintButton()){
                // The button reflects the app pause flag as it stands when printing starts.
                ixvodorPrinterAsyncProgress.refreshProgressButton(operateHelper.isPausePrintThread());
            }
            //开始打印数组
            for (int i = 0; i < operateHelper.getPrintListCount(); i++) {
                // i walks the labels and k the copies of each label. k is advanced by hand at the
                // end of each pass, so a failed send can step it back and print the same copy
                // again.
                int k = 1;
                while (k <= operateHelper.getPrintCounts()) {
                    //检查打印机状态
                    operateShakeHandCommand();
                    // Only exit or resnull from the status loop lead to the failure branch at the
                    // end; a stop request that ended the status loop is handled just below.
                    if (responseType != ResponseType.exit && responseType != ResponseType.resnull) {
                        //取消打印锁
                        if (operateHelper.isStopPrintThread()) {
                            System.out.println("程序请求取消打印操作！");
                            //向打印机发送取消操作命令
                            if (operateHelper.getSendPrintNum() > 0) {
                                // A cancel frame goes out only when at least one copy has already
                                // been sent.
                                operateCancelCommand();
                            }
                            //更改进度条显示文字
                            this.operateHelper.callbackPrinterOperateInterface(777);
                            return;
                        }
                        //重新发送标志
                        responseType = ResponseType.resend;
                        //当前打印份数
                        operateHelper.setCurrPrintNum(operateHelper.getPrintCounts() * i + k);
                        // currPrintNum is printCounts * i + k, so i = 1 and k = 2 with 2 copies
                        // gives 4. When that reaches the job total and nothing is paused, the
                        // pause button is hidden for the last copy.
                        if (operateHelper.getPrintListCount() * operateHelper.getPrintCounts() - operateHelper.getCurrPrintNum() <= 0 && !operateHelper.isPrinterAutoPause() && !operateHelper.isPausePrintThread()) {
                            ixvodorPrinterAsyncProgress.hiddenProgressButton();
                        }
                        //点阵没有生成
                        while (operateHelper.getDotArrayThreadClass().getPrintWaitCount() == 0 ||
                                operateHelper.getDotArrayThreadClass().getCurrDotByteArrayList().size() == 0) {
                            //取消打印锁
                            if (operateHelper.isStopPrintThread()) {
                                // This loop waits in 5 ms steps until dot data is queued and the
                                // current list is non-empty. It ends the job with 777 on a stop
                                // request, or with -1 once the producer thread is no longer
                                // running.
                                System.out.println("程序请求取消打印操作！");
                                //向打印机发送取消操作命令
                                if (operateHelper.getSendPrintNum() > 0) {
                                    operateCancelCommand();
                                }
                                //更改进度条显示文字
                                this.operateHelper.callbackPrinterOperateInterface(777);
                                //退出打印
                                return;
                            }
                            if (!operateHelper.getDotArrayThreadClass().isDotArrayThreadRunning()) {
                                System.out.println("点阵生成线程已终止，异常退出！");
                                //向打印机发送取消操作命令
                                if (operateHelper.getSendPrintNum() > 0) {
                                    operateCancelCommand();
                                }
                                //更改进度条显示文字
                                this.operateHelper.callbackPrinterOperateInterface(-1);
                                //退出打印
                                return;
                            }
                            ixvodorPrinterAsyncProgress.showTitle = operateHelper.showAsyncProcessTitle(ixvodorPrinterOperateHelper.AsyncProcessTitle.waiting);
                            ixvodorPrinterAsyncProgress.showMessage = operateHelper.showAsyncProcessMessage(ixvodorPrinterOperateHelper.AsyncProcessMessage.waiting);
                            try {
                                Thread.sleep(5L);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        //检查是否有打印内容
                        boolean succeed;
                        // An RFID printer may print with tag content alone or dot data alone,
                        // while other printers need dot data; an empty result ends the job with
                        // 14.
                        if (operateHelper.isRFIDPrinter()) {
                            succeed = !(operateHelper.getDotArrayThreadClass().getRfidStringList().size() == 0
                                    && operateHelper.getDotArrayThreadClass().getCurrDotByteArrayList().size() == 0);
                        } else {
                            succeed = operateHelper.getDotArrayThreadClass().getCurrDotByteArrayList().size() != 0;
                        }
                        if (!succeed) {//点阵生成无内容，退出打印
                            System.out.println("无打印内容！");
                            //向打印机发送取消操作命令
                            if (operateHelper.getSendPrintNum() > 0) {
                                operateCancelCommand();
                            }
                            this.operateHelper.callbackPrinterOperateInterface(14);
                            return;
                        }
                        //开始打印按钮
                        System.out.println("======打印第" + operateHelper.getCurrPrintNum() + "张，开始======");
                        // While the app pause flag is on, the paused texts are shown instead of
                        // the printing texts.
                        if (!operateHelper.isPausePrintThread()) {
                            //改变按钮显示
                            ixvodorPrinterAsyncProgress.showTitle = operateHelper.showAsyncProcessTitle(ixvodorPrinterOperateHelper.AsyncProcessTitle.printing);
                            ixvodorPrinterAsyncProgress.showMessage = operateHelper.showAsyncProcessMessage(ixvodorPrinterOperateHelper.AsyncProcessMessage.preprint);
                        } else {
                            ixvodorPrinterAsyncProgress.showTitle = operateHelper.showAsyncProcessTitle(ixvodorPrinterOperateHelper.AsyncProcessTitle.pausing);
                            ixvodorPrinterAsyncProgress.showMessage = operateHelper.showAsyncProcessMessage(ixvodorPrinterOperateHelper.AsyncProcessMessage.printed);
                        }

                        //存储类型（单字节、双字节）
                        ixvodorPrinterOperateAPI.RFIDStorageByteType byteType = ixvodorPrinterOperateAPI.RFIDStorageByteType.single_byte;
                        //存储区域（EPC、TID、用户区、保留区）
                        ixvodorPrinterOperateAPI.RFIDStorageLocation location = ixvodorPrinterOperateAPI.RFIDStorageLocation.epc;

                        //每次取第一个数据
                        String itemRFID = "";
                        // Each copy uses the front entry of each list. The lists are trimmed only
                        // after every copy of the label is done, so all copies write the same tag
                        // content. Missing entries fall back to empty content, single-byte storage
                        // and the epc area.
                        if(operateHelper.getDotArrayThreadClass().getRfidStringList().size() > 0){
                            itemRFID = operateHelper.getDotArrayThreadClass().getRfidStringList().get(0);
                        }
                        if(operateHelper.getDotArrayThreadClass().getRfidStorageLocationList().size() > 0){
                            location = operateHelper.getDotArrayThreadClass().getRfidStorageLocationList().get(0);
                        }
                        if(operateHelper.getDotArrayThreadClass().getRfidStorageByteTypeList().size() > 0){
                            byteType = operateHelper.getDotArrayThreadClass().getRfidStorageByteTypeList().get(0);
                        }

                        // The labelled block lets a failed send skip the rest of this copy. k has
                        // already been stepped back, so the k++ after the block leaves it on the
                        // same copy: k = 2 goes to 1 and back to 2.
                        time_lock:
                        {
                            // Tag data is written before the image, and only when there is
                            // content.
                            if (!itemRFID.isEmpty()) {
                                //双字节RFID/NFC内容检查
                                if (byteType == ixvodorPrinterOperateAPI.RFIDStorageByteType.double_byte) {
                                    // Double-byte content must be hex digits only, or the job ends
                                    // with 42. An odd length is padded with a trailing 0, so ABC
                                    // becomes ABC0.
                                    String regex = "^[A-Fa-f0-9]+$";
                                    if(!(itemRFID.matches(regex))){
                                        System.out.println("RFID内容（" + itemRFID + "），不符合双字节类型存储规则！");
                                        //向打印机发送取消操作命令
                                        if (operateHelper.getSendPrintNum() > 0) {
                                            operateCancelCommand();
                                        }
                                        //异常退出，进度条显示消失
                                        this.operateHelper.callbackPrinterOperateInterface(42);
                                        return;
                                    } else {
                                        if (itemRFID.length() % 2 > 0) {
                                            itemRFID = itemRFID + "0";
                                        }
                                    }
                                }

                                byte[] itemContentByte = null;
                                //双字节内容转为字节数组
                                if (byteType == ixvodorPrinterOperateAPI.RFIDStorageByteType.double_byte) {
                                    // Each pair of characters is passed to the helper to make one
                                    // byte, so ABC0 yields two bytes, from AB and from C0.
                                    itemContentByte = new byte[itemRFID.length() / 2];
                                    for (int j = 0; j < itemRFID.length(); j += 2) {
                                        char char0 = itemRFID.charAt(j);
                                        char char1 = itemRFID.charAt(j + 1);
                                        itemContentByte[j/2] = ixvodorPrinterByteHelper.HexStringUnite2Bytes(char0, char1);
                                    }
                                }
                                //非双字节转为十六进制数组
                                else {
                                    // Other content is turned into a hex string by the helper, cut
                                    // to its first 256 characters and then converted to bytes. An
                                    // empty hex string leaves itemContentByte null and skips the
                                    // tag write.
                                    String contentByte = ixvodorPrinterByteHelper.toHexString(itemRFID);
                                    if (!contentByte.isEmpty()) {
                                        if (contentByte.length() > 256) {
                                            contentByte = contentByte.substring(0, 256);
                                        }
                                        itemContentByte = ixvodorPrinterByteHelper.HexString2Bytes(contentByte);
                                    }
                                }
                                //写入RFID/NFC内容
                                if (itemContentByte != null) {
                                    // The frame carries a single entry and is resent while the
                                    // reply is resend. resnull or error retries the whole copy;
                                    // any other reply resets the state for the image frames.
                                    ArrayList<byte[]> rfidList = new ArrayList<>();
                                    rfidList.add(itemContentByte);
                                    while (responseType == ResponseType.resend) {
                                        byte[] dataByte = operate1ACommand(rfidList, location);
                                        ResponseResult res = parsingResponseByteArray(dataByte);
                                        responseType = res.responseType;
                                    }
                                    if (responseType == ResponseType.resnull || responseType == ResponseType.error) {
                                        //重新打印当前张
                                        k--;
                                        break time_lock;
                                    }
                                    responseType = ResponseType.resend;
                                }
                            }

                            //每次发送第一张
                            ArrayList<ixvodorPrinterByteArrayHelper> itemList = operateHelper.getDotArrayThreadClass().getCurrDotByteArrayList().get(0);
                            //判断点阵是否有数据
                            if (itemList != null && itemList.size() > 0) {
                                // screenHeight is the label length sent in every 1B frame of this
                                // copy. For print direction values other than 0 and 2 it uses
                                // element 0 of this label's rectangle, otherwise element 1, times
                                // the vertical scale and passed through MathFloat.
                                float scale = CreateP31DotArray.verticalScale;
                                int screenHeight;
                                if (operateHelper.getPrintDirect() != 0 && operateHelper.getPrintDirect() != 2) {
                                    screenHeight = ixvodorPrinterManager.getInstance().MathFloat(operateHelper.getDotArrayThreadClass().getLabelRectangleList().get(i)[0] * scale);
                                } else {
                                    screenHeight = ixvodorPrinterManager.getInstance().MathFloat(operateHelper.getDotArrayThreadClass().getLabelRectangleList().get(i)[1] * scale);
                                }
                                // isExit records an exit reply during the segments. The remaining
                                // segments are still sent, and the job is ended only after the
                                // copy is counted.
                                boolean isExit = false;
                                //逐段发送点阵
                                for (int dataindex = 0; dataindex < itemList.size(); dataindex++) {
                                    // startIndex counts the segments still to follow, so three
                                    // segments are sent with 2, 1 and 0.
                                    ixvodorPrinterByteArrayHelper imgHelper = itemList.get(dataindex);
                                    //发送一段打印内容
                                    int startIndex = itemList.size() - dataindex - 1;
                                    //操作
                                    while (responseType == ResponseType.resend) {
                                        byte[] dataByte = operate1BCommand(imgHelper.getByteArray(), startIndex, imgHelper.getHeight(), screenHeight);
                                        ResponseResult res = parsingResponseByteArray(dataByte);
                                        responseType = res.responseType;
                                        // A printer that keeps asking for the block again must not hold up a cancel.
                                        if (responseType == ResponseType.resend && operateHelper.isStopPrintThread()) {
                                            System.out.println("程序请求取消打印操作！");
                                            if (operateHelper.getSendPrintNum() > 0) {
                                                operateCancelCommand();
                                            }
                                            this.operateHelper.callbackPrinterOperateInterface(777);
                                            return;
                                        }
                                    }

                                    // After a segment is answered with wait, this polls status
                                    // until the printer stops reporting wait. A resend reply here
                                    // counts as still waiting, so polling goes on.
                                    while (responseType == ResponseType.wait) {
                                        byte[] dataByte = operateShakeHand(PrintTaskState.search);
                                        ResponseResult res = parsingResponseByteArray(dataByte);
                                        responseType = res.responseType;
                                        if (responseType == ResponseType.resend) {
                                            responseType = ResponseType.wait;
                                        }
                                    }

                                    if (responseType == ResponseType.exit) {
                                        isExit = true;
                                    }
                                    // resnull or error steps k back and leaves the segment loop,
                                    // so the copy is printed again from its first segment.
                                    if (responseType == ResponseType.resnull || responseType == ResponseType.error) {
                                        //重新打印当前张
                                        k--;
                                        break;
                                    }
                                    // Reset so the next segment's send loop runs.
                                    responseType = ResponseType.resend;
                                }
                                // Every accepted segment resets the state to resend, so resnull or
                                // error can only be seen here after the break above.
                                if (responseType != ResponseType.resnull && responseType != ResponseType.error) {
                                    //已打印份数
                                    operateHelper.setSendPrintNum(operateHelper.getPrintCounts() * i + k);
                                    System.out.println("======打印第" + operateHelper.getSendPrintNum() + "张，结束======");
                                    // Callback 999 follows each copy whose segments were all
                                    // accepted.
                                    operateHelper.callbackPrinterOperateInterface(999);
                                    //打印机提示中断
                                    if (isExit
                                            && operateHelper.getSendPrintNum() < (operateHelper.getPrintListCount() * operateHelper.getPrintCounts())) {
                                        // An exit seen during the segments ends the job with -1
                                        // only while copies remain; on the last copy the job
                                        // finishes normally.
                                        System.out.println("打印机请求取消打印操作！");
                                        //向打印机发送取消操作命令
                                        operateCancelCommand();
                                        //返回异常提示
                                        operateHelper.callbackPrinterOperateInterface(-1);
                                        return;
                                    }
                                }
                            }
                        }
                        // Reached both after success and after a break from time_lock; after a
                        // break it undoes the decrement, so the same copy is tried again.
                        k++;
                    } else {
                        // Reached when the status loop ended with exit or resnull; both end the
                        // job with -1.
                        if (responseType == ResponseType.resnull) {
                            System.out.println("打印机无应答！");
                        } else {
                            System.out.println("打印机请求取消打印操作！");
                        }
                        //返回异常提示
                        operateHelper.callbackPrinterOperateInterface(-1);
                        return;
                    }
                }
                // After all copies of label i are sent, the front entry of each list is dropped
                // and the wait count is lowered by one, so the next label reads the next entries.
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
            // Callback 0 is made once every label and copy is done.
            operateHelper.callbackPrinterOperateInterface(0);
            System.out.println("打印操作完成！");
        } catch (Exception e) {
            System.out.println("发送打印操作指令异常，原因：" + e.getMessage());
            this.operateHelper.callbackPrinterOperateInterface(2);
        }
    }
}
