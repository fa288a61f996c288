/*
 * Runs one print job on a P20-type printer from a worker thread. It waits for a connection and for
 * queued dot-array data. Then, for every label and every copy, it checks printer status, writes
 * RFID data when present, sends the label's dot blocks and reports progress and outcome through
 * numeric callbacks on the helper. Each frame is built here (start byte 0x66, two length bytes, a
 * command byte, payload and a trailing check byte from the helper) and sent through the helper.
 * parsingResponseByteArray reduces each reply to a ResponseType plus a fault code. The
 * responseType field is shared state: every send loop repeats while it is resend, and run resets
 * it to resend before each new command.
 */
package com.ixvodor.wewinprinter_api.printer;

import com.ixvodor.wewinprinter_api.ixvodorPrinterByteArrayHelper;
import com.ixvodor.wewinprinter_api.ixvodorPrinterOperateAPI;
import com.ixvodor.wewinprinter_api.ixvodorPrinterOperateHelper;
import com.ixvodor.wewinprinter_utils.ixvodorPrinterAsyncProgress;
import com.ixvodor.wewinprinter_utils.ixvodorPrinterByteHelper;

import java.util.ArrayList;

/**
 * 操作P20打印机指令线程
 */
class OperateP20PrinterRunnable implements Runnable {

    /**
     * Outcome of one reply, as decided by parsingResponseByteArray; the send loops in this class
     * repeat only on resend, and resnull marks a missing or short-but-valid reply.
     */
    private enum ResponseType{
        wait,error,pause,resend,exit,success,resnull;
    }
    
    /**
     * Handshake sub-commands; operateShakeHand writes search, pause, restore and cancel as 0x00,
     * 0x01, 0x02 and 0x03 in byte 4 of the frame.
     */
    private enum PrintTaskState{
        search,pause,restore,cancel;
    }
    
    /**
     * A parsed reply: the outcome plus the fault code taken from the status byte, where 0 means no
     * fault.
     */
    private class ResponseResult{
        private ResponseType responseType = ResponseType.success;
        private int reError = 0;
    }

    /**
     * Starts as resend so the first restore handshake in run is sent at least once; run,
     * operateShakeHandCommand and the print loops all read and overwrite it.
     */
    private ResponseType responseType = ResponseType.resend;
    private ixvodorPrinterOperateHelper operateHelper;

    public OperateP20PrinterRunnable(ixvodorPrinterOperateHelper helper) {
        operateHelper = helper;
    }

    /**
     * 操作打印机 握手指令(10)
     *
     * @param state 检查状态
     */
    private byte[] operateShakeHand(PrintTaskState state){
        // Fixed six-byte frame: start byte, total length 6 in byte 1 with 0 in byte 2, command
        // 0x10, the state byte and the check byte written last.
        byte[] bytes = new byte[6];
        bytes[0] = 0x66;
        bytes[1] = 0x06;
        bytes[2] = 0x00;
        bytes[3] = 0x10;
        switch (state){
            case search:
                bytes[4] = 0x00;
                break;
            case pause:
                bytes[4] = 0x01;
                break;
            case restore:
                bytes[4] = 0x02;
                break;
            case cancel:
                bytes[4] = 0x03;
                break;
            default:
                bytes[4] = 0x00;
                break;
        }
        // The check byte is computed over the array after bytes 0 to 4 are filled, so it must be
        // the last step before sending.
        bytes[5] = operateHelper.getCheckNum(bytes);
        byte[] receiveBytes = operateHelper.sendMessage(bytes,0x00,true,5000);
        return receiveBytes;
    }

    /**
     * 打印进行时，每一张打印完后需要发送指令检查打印机状态，打印机不能打印时就需要循环等待，直到可以打印
     */
    private void operateShakeHandCommand(){
        // An exit answer from earlier stays final, and the method returns without asking the
        // printer again.
        if(responseType == ResponseType.exit){ return; }
        // A missing reply gets one more chance: turning it into resend re-enters the status loop
        // below.
        if(responseType == ResponseType.resnull){ responseType = ResponseType.resend; }
        int resError_pre = 0;
        ResponseResult responseResult;
        // Loops until the printer answers success, exit or no reply, or the program stops the job;
        // a pause or a fault keeps it polling, which is how printing waits until the printer can
        // continue.
        while((responseType == ResponseType.resend || responseType == ResponseType.pause || responseType == ResponseType.error || responseType == ResponseType.wait) && !operateHelper.isStopPrintThread()){
            // A pause asked for by the program is sent only once: the auto-pause flag is set
            // first, so later passes skip this block while the pause flag stays on.
            if(operateHelper.isPausePrintThread() && !operateHelper.isPrinterAutoPause()){
                System.out.println("程序请求暂停打印操作！");
                operateHelper.setPrinterAutoPause(true);
                responseType = ResponseType.resend;
                // The pause handshake is repeated only while the printer asks for it again; any
                // other answer ends the loop.
                while(responseType == ResponseType.resend){
                    byte[] responseByte = operateShakeHand(PrintTaskState.pause);
                    responseResult = parsingResponseByteArray(responseByte);
                    responseType = responseResult.responseType;
                }
            }
            // Once the program clears its pause flag while the printer is still marked paused, a
            // restore handshake is sent until it is answered with something other than resend.
            if(!operateHelper.isPausePrintThread() && operateHelper.isPrinterAutoPause()){
                System.out.println("程序请求恢复打印操作！");
                operateHelper.setPrinterAutoPause(false);
                responseType = ResponseType.resend;
                int restoreError = 0;
                while(responseType == ResponseType.resend){
                    byte[] responseByte = operateShakeHand(PrintTaskState.restore);
                    responseResult = parsingResponseByteArray(responseByte);
                    responseType = responseResult.responseType;
                    restoreError = responseResult.reError;
                }
                // A restore answered without a fault clears the stored fault code, so a fault seen
                // again after resuming is reported again.
                if(restoreError == 0){ resError_pre = 0; }
            }
            byte[] responseByte = operateShakeHand(PrintTaskState.search);
            responseResult = parsingResponseByteArray(responseByte);
            responseType = responseResult.responseType;
            // A fault is treated like a pause, so a later success can trigger the resume callback
            // below.
            if(responseType == ResponseType.error){
                operateHelper.setPrinterAutoPause(true);
            }
            if(responseType == ResponseType.pause){
                // Callback 34 is raised only when the printer pauses by itself, that is, with
                // neither the program's pause flag nor the auto-pause flag already set.
                if(!operateHelper.isPausePrintThread() && !operateHelper.isPrinterAutoPause()){
                    System.out.println("打印机请求暂停打印操作！");
                    operateHelper.callbackPrinterOperateInterface(34);
                }
                operateHelper.setPrinterAutoPause(true);
            }
            if(responseType == ResponseType.success){
                // Callback 36 is raised only when the printer reports success while both the
                // program pause flag and the auto-pause flag are set.
                if(operateHelper.isPausePrintThread() && operateHelper.isPrinterAutoPause()){
                    System.out.println("打印机请求恢复打印操作！");
                    operateHelper.callbackPrinterOperateInterface(36);
                }
                operateHelper.setPrinterAutoPause(false);
                resError_pre = 0;
            }
            // A fault code is reported only when it changes. Success and a restore answered without
            // a fault reset the stored code to 0, so a fault that comes back is reported again.
            // Code 0 is never passed on.
            if(resError_pre != responseResult.reError){
                resError_pre = responseResult.reError;
                if(resError_pre != 0){
                    operateHelper.callbackPrinterOperateInterface(resError_pre);
                }
            }
        }
    }

    /**
     * 打印取消指令
     */
    private void operateCancelCommand(){
        // Only acts while the helper reports a stop in progress; otherwise nothing is sent.
        if(!operateHelper.isStoppingPrintThread()){ return; }
        byte[] responseByte;
        ResponseResult responseResult;
        ResponseType cancelType = ResponseType.resend;
        // Resends the cancel handshake while the printer asks for it; a missing reply ends the
        // loop as resnull, so this never waits forever on a silent printer.
        while(cancelType == ResponseType.resend){
            responseByte = operateShakeHand(PrintTaskState.cancel);
            responseResult = parsingResponseByteArray(responseByte);
            cancelType = responseResult.responseType;
        }
    }

    /**
     * 操作打印机 射频指令(1A)
     *
     * @param param 数据内容
     * @param location 指令位置
     */
    private byte[] operate1ACommand(ArrayList<byte[]> param, ixvodorPrinterOperateAPI.RFIDStorageLocation location){
        // One leading byte plus four header bytes: 0x66, two length bytes and the 0x1A command,
        // counting the trailing check byte.
        int dataLength = 1 + 4;
        byte[] dataByte;
        ArrayList<byte[]> dataByteList = new ArrayList<>();
        for (byte[] byteArr: param) {
            // Each payload becomes a block of storage-area code, one length byte and the payload,
            // so it adds two bytes to the frame. For example, one 12-byte EPC payload gives a
            // 14-byte block and a frame length of 19.
            dataLength += (2 + byteArr.length);
            dataByte = new byte[2 + byteArr.length];
            byte nL;
            // The area code is the same for every block, since one location covers the whole list.
            switch (location){
                case epc:
                    nL = 0x01;
                    break;
                case reserved:
                    nL = 0x00;
                    break;
                case tid:
                    nL = 0x02;
                    break;
                case user:
                    nL = 0x03;
                    break;
                default:
                    nL = 0x01;
                    break;
            }
            dataByte[0] = nL;
            // Only the low eight bits of the payload length fit here.
            dataByte[1] = (byte) ((byteArr.length) & 0xFF);
            int i = 2;
            for (byte b: byteArr) {
                dataByte[i] = b;
                i++;
            }
            dataByteList.add(dataByte);
        }
        byte[] bytes = new byte[dataLength];
        bytes[0] = 0x66;
        byte[] bt = ixvodorPrinterByteHelper.HexString2Bytes(ixvodorPrinterByteHelper.Integer2HexString(dataLength));
        // When the length exceeds 0xFF, the two bytes from the helper are stored second first;
        // otherwise the single byte goes in byte 1 and byte 2 is 0. With length 19, byte 2 is 0.
        if (dataLength > 0xFF) {
            bytes[1] = bt[1];
            bytes[2] = bt[0];
        } else {
            bytes[1] = bt[0];
            bytes[2] = 0x00;
        }
        bytes[3] = 0x1A;
        int m = 4;
        for (byte[] byteArr: dataByteList){
            for(byte b: byteArr){
                bytes[m] = b;
                m++;
            }
        }
        // The check byte goes in the last slot, which the block copy above leaves empty.
        bytes[dataLength - 1] = operateHelper.getCheckNum(bytes);
        byte[] receiveBytes = operateHelper.sendMessage(bytes,0x00);
        return receiveBytes;
    }

    /**
     * 操作打印机 标签打印(1B)
     *
     * @param b 点阵数据
     * @param index 列索引
     * @param height 点阵高度
     * @param offset 偏移值
     */
    private byte[] operate1BCommand(byte[] b, int index, int height, int offset) {
        // Seventeen header bytes, then the dot data, then one check byte.
        int dataLength = 17 + b.length + 1;

        byte[] bytes = new byte[dataLength];
        bytes[0] = 0x66;

        byte[] bt = ixvodorPrinterByteHelper.HexString2Bytes(ixvodorPrinterByteHelper.Integer2HexString(dataLength));
        if (dataLength > 0xFF) {
            bytes[1] = bt[1];
            bytes[2] = bt[0];
        } else {
            bytes[1] = bt[0];
            bytes[2] = 0x00;
        }

        bytes[3] = 0x1B;
        int darkness = operateHelper.getDarkness();
        byte d;
        // Darkness fills the low five bits of byte 4; a positive value is masked, so 40 becomes 8,
        // and zero or less falls back to 31.
        if (darkness > 0) {
            d = (byte) (darkness & 31);
        } else {
            d = 31;
        }
        byte c = 0;
        // A non-negative gap value forces the 0x20 gap code; otherwise the label gap type picks
        // bits 5 to 7, and an unmatched type gives 0xE0. For example, darkness 12 with blackmark
        // gives byte 4 = 0x0C | 0x40 = 0x4C.
        if(operateHelper.getDdfGap() >= 0){
            c = 0x20;
        }else{
            switch (operateHelper.getLabelClearanceType()) {
                case ddf:
                    c = 0x20;
                    break;
                case blackmark:
                    c = 0x40;
                    break;
                case translucent:
                    c = 0x00;
                    break;
                default:
                    c = (byte) 0xE0;
                    break;
            }
        }
        byte e;
        int labelCutType = operateHelper.getLabelCutType();
        // Cut type uses the low three bits of byte 5, with 7 when it is negative; bit 3 carries
        // the label-save flag.
        if(labelCutType >= 0){
            e = (byte) (labelCutType & 7);
        }else{
            e = 7;
        }
        byte f = (byte) ((operateHelper.getLabelSave() ? (byte) 8 : (byte) 0) & 8);
        bytes[4] = (byte) (d | c);
        bytes[5] = (byte) (e | f);

        // Bytes 6 and 7 hold the total number of copies in the job, labels times copies per label,
        // in the same two-byte order as the frame length.
        bt = ixvodorPrinterByteHelper.HexString2Bytes(ixvodorPrinterByteHelper.Integer2HexString(operateHelper.getPrintListCount() * operateHelper.getPrintCounts()));
        if (operateHelper.getPrintListCount() * operateHelper.getPrintCounts() > 0xFF) {
            bytes[6] = bt[1];
            bytes[7] = bt[0];
        } else {
            bytes[6] = bt[0];
            bytes[7] = 0x00;
        }

        // Bytes 8 and 9 hold the copy number set by run just before this frame is built.
        bt = ixvodorPrinterByteHelper.HexString2Bytes(ixvodorPrinterByteHelper.Integer2HexString(operateHelper.getCurrPrintNum()));
        if (operateHelper.getCurrPrintNum() > 0xFF) {
            bytes[8] = bt[1];
            bytes[9] = bt[0];
        } else {
            bytes[8] = bt[0];
            bytes[9] = 0x00;
        }

        bytes[10] = 0x01;

        // run passes the scaled label width as the offset.
        bt = ixvodorPrinterByteHelper.HexString2Bytes(ixvodorPrinterByteHelper.Integer2HexString(offset));
        if (offset > 0xFF) {
            bytes[11] = bt[1];
            bytes[12] = bt[0];
        } else {
            bytes[11] = bt[0];
            bytes[12] = 0x00;
        }

        bt = ixvodorPrinterByteHelper.HexString2Bytes(ixvodorPrinterByteHelper.Integer2HexString(height));
        if (height > 0xFF) {
            bytes[13] = bt[1];
            bytes[14] = bt[0];
        } else {
            bytes[13] = bt[0];
            bytes[14] = 0x00;
        }

        // Byte 15 is the block index, which counts down to 0 for the last block of a label; only
        // its low eight bits are kept.
        bytes[15] = (byte) (index & 0xFF);
        bytes[16] = 0x00;

        int i = 17;
        for (byte b1 : b) {
            bytes[i] = b1;
            i++;
        }
        bytes[dataLength - 1] = operateHelper.getCheckNum(bytes);
        byte[] receiveBytes = operateHelper.sendMessage(bytes,0x00,true,5000);
        return receiveBytes;
    }

    /**
     * 操作打印机 返回指令解析
     * @param response 返回字节数组
     */
    private ResponseResult parsingResponseByteArray(byte[] response){
        ResponseResult responseResult = new ResponseResult();
        // A null or empty reply becomes resnull. A reply shorter than 36 bytes becomes resend,
        // unless it has at least 6 bytes and 0x11 in byte 3, which also gives resnull.
        if(response != null && response.length > 0){
            if(response.length < 36){
                if(response.length < 6){ responseResult.responseType = ResponseType.resend;return responseResult;}
                if(response[3] != 0x11){ responseResult.responseType = ResponseType.resend;return responseResult;}
                responseResult.responseType = ResponseType.resnull; return responseResult;
            }

            // The low six bits of byte 4 are the printer's fault code, mapped below to the
            // callback code; bits 6 and 7 are read separately further down.
            byte b = response[4];
            b &= 0x3F;
            int i;
            switch (b) {
                case 0x00:  //正常
                    i = 0;
                    break;
                case 0x01:
                    i = 17;
                    break;
                case 0x02:
                    i = 7;
                    break;
                case 0x03:
                    i = 15;
                    break;
                case 0x04:
                    i = 19;
                    break;
                case 0x05:
                    i = 20;
                    break;
                case 0x06:
                    i = 40;
                    break;
                case 0x07:
                    i = 21;
                    break;
                case 0x08:
                    i = 29;
                    break;
                case 0x09:
                    i = 24;
                    break;
                case 0x0A:
                    i = 22;
                    break;
                case 0x0B:
                    i = 12;
                    break;
                case 0x0C:
                    i = 27;
                    break;
                case 0x0D:
                    i = 37;
                    break;
                case 0x0E:
                    i = 38;
                    break;
                case 0x0F:
                    i = 39;
                    break;
                case 0x10:
                    // Status 0x10 ends the job at once, without a fault code.
                    responseResult.responseType = ResponseType.exit; return responseResult;
                default:
                    i = 35;
                    break;
            }
            // The fault code is kept even when the outcome below is pause, wait or resend, so
            // callers can still report it.
            responseResult.reError = i;

            // The top three bits of byte 35 carry a run state: 1 with no fault means pause, and 3
            // means exit.
            byte d = response[35];
            d = (byte) ((d & 255) >> 5);
            if(d == 0x01 && i == 0){
                responseResult.responseType = ResponseType.pause; return responseResult;
            }
            if(d == 0x03){
                responseResult.responseType = ResponseType.exit; return responseResult;
            }
            // Order matters here: a busy-printing bit wins over a fault. For example, byte 4 =
            // 0x82 gives fault code 7 but outcome wait.
            if(((response[4] & 0x80) >> 7) == 1){  //正在打印
                responseResult.responseType = ResponseType.wait; return responseResult;
            }
            if(((response[4] & 0x40) >> 6) == 1){  //busy打印
                responseResult.responseType = ResponseType.resend; return responseResult;
            }
            // Reached only when neither status bit is set, so a nonzero fault code then means
            // error.
            if(i != 0){
                responseResult.responseType = ResponseType.error; return responseResult;
            }
            responseResult.responseType = ResponseType.success; return responseResult;
        }else{ responseResult.responseType = ResponseType.resnull; return responseResult; }
    }

    @Override
    public void run() {
        try {
            int j = 0;
            // Waits up to about one second for a connection, in ten 100 ms sleeps; the stop check
            // comes first so a cancel is honoured during the wait, and at j = 10 callback 23 ends
            // the job.
            while (!operateHelper.isConnected() && j <= 10){
                if(operateHelper.isStopPrintThread()){
                    System.out.println("程序请求取消打印操作！");
                    operateHelper.callbackPrinterOperateInterface(777); //操作停止
                    return;
                }
                if(j >= 10){
                    System.out.println("打印机连接异常！");
                    operateHelper.callbackPrinterOperateInterface(23);  //程序未连接
                    return; }
                j++;
                try {
                    Thread.sleep(100);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Polls every 10 ms until the helper finishes its connection check, still honouring a
            // stop request.
            while (operateHelper.isCheckingConnection()) {
                if (operateHelper.isStopPrintThread()) {
                    System.out.println("程序请求取消打印操作！");
                    operateHelper.callbackPrinterOperateInterface(777); //操作停止
                    return;
                }
                try{ Thread.sleep(10); }catch (Exception e){ e.printStackTrace(); }
            }

            // Callback 41 ends the job while the helper reports its serial link in use.
            if(operateHelper.isSerialWorking()){
                System.out.println("打印机串口被占用！");
                operateHelper.callbackPrinterOperateInterface(41);  //串口被占用
                return;
            }

            // Blocks until the dot-array thread has queued at least one label, showing the waiting
            // title and message meanwhile.
            while (operateHelper.getDotArrayThreadClass().getPrintWaitCount() <= 0){
                if(operateHelper.isStopPrintThread()){
                    System.out.println("程序请求取消打印操作！");
                    operateHelper.callbackPrinterOperateInterface(777); //操作停止
                    return;
                }
                ixvodorPrinterAsyncProgress.showTitle = operateHelper.showAsyncProcessTitle(ixvodorPrinterOperateHelper.AsyncProcessTitle.waiting);
                ixvodorPrinterAsyncProgress.showMessage = operateHelper.showAsyncProcessMessage(ixvodorPrinterOperateHelper.AsyncProcessMessage.waiting);
                try{ Thread.sleep(5); }catch (Exception e){ e.printStackTrace(); }
            }

            byte[] responseByte;
            ResponseResult responseResult;
            // Repeats the restore handshake until any answer other than resend. A success here
            // makes the first operateShakeHandCommand call return without querying, because it
            // only loops on resend, pause, error or wait.
            while(responseType == ResponseType.resend){
                if(operateHelper.isStopPrintThread()){
                    System.out.println("程序请求取消打印操作！");
                    operateHelper.callbackPrinterOperateInterface(777); //操作停止
                    return;
                }
                responseByte = operateShakeHand(PrintTaskState.restore);
                responseResult = parsingResponseByteArray(responseByte);
                responseType = responseResult.responseType;
            }

            if(!operateHelper.isHiddenPrintButton()){
                ixvodorPrinterAsyncProgress.refreshProgressButton(operateHelper.isPausePrintThread());
            }

            // Outer loop over labels, inner loop over copies of each label; copy numbers run from
            // 1, so label n, copy m is copy n * copies + m overall.
            for(int n = 0; n < operateHelper.getPrintListCount(); n++){
                //发送打印命令
                for(int m = 1; m <= operateHelper.getPrintCounts(); m++){
                    operateShakeHandCommand();
                    // Both exit and a missing reply end the job with callback -1.
                    if(responseType == ResponseType.exit || responseType == ResponseType.resnull){
                        if(responseType == ResponseType.resnull){
                            System.out.println("打印机无应答！");
                        }else{
                            System.out.println("打印机请求取消打印操作！");
                        }
                        operateHelper.callbackPrinterOperateInterface(-1); //通讯故障或操作取消
                        return;
                    }

                    if(operateHelper.isStopPrintThread()){
                        System.out.println("程序请求取消打印操作！");
                        // A cancel command is sent only if at least one copy has already been
                        // counted as sent.
                        if(operateHelper.getSendPrintNum() > 0){
                            operateCancelCommand();
                        }
                        operateHelper.callbackPrinterOperateInterface(777); //操作停止
                        return;
                    }

                    // Resetting to resend makes the next status check, RFID write and block send
                    // each start from a fresh request.
                    responseType = ResponseType.resend;
                    operateHelper.setCurrPrintNum(n * operateHelper.getPrintCounts() + m);
                    // The progress button is hidden on the last copy of the job, unless the job is
                    // paused by the printer or the program.
                    if((operateHelper.getPrintListCount() * operateHelper.getPrintCounts() - operateHelper.getCurrPrintNum()) <= 0
                            && !operateHelper.isPrinterAutoPause() && !operateHelper.isPausePrintThread()){
                        ixvodorPrinterAsyncProgress.hiddenProgressButton();  //隐藏按钮
                    }

                    // Waits until the dot-array thread has queued data; if that thread is no
                    // longer running, the job ends with callback -1 instead of waiting forever.
                    while (operateHelper.getDotArrayThreadClass().getPrintWaitCount() == 0 || operateHelper.getDotArrayThreadClass().getCurrDotByteArrayList().size() == 0) {
                        if(operateHelper.isStopPrintThread()){
                            System.out.println("程序请求取消打印操作！");
                            if(operateHelper.getSendPrintNum() > 0){
                                operateCancelCommand();
                            }
                            operateHelper.callbackPrinterOperateInterface(777); //操作停止
                            return;
                        }

                        if(!operateHelper.getDotArrayThreadClass().isDotArrayThreadRunning()){
                            System.out.println("点阵生成线程已终止，异常退出！");
                            if(operateHelper.getSendPrintNum() > 0){
                                operateCancelCommand();
                            }
                            operateHelper.callbackPrinterOperateInterface(-1);
                            return;
                        }

                        ixvodorPrinterAsyncProgress.showTitle = operateHelper.showAsyncProcessTitle(ixvodorPrinterOperateHelper.AsyncProcessTitle.waiting);
                        ixvodorPrinterAsyncProgress.showMessage = operateHelper.showAsyncProcessMessage(ixvodorPrinterOperateHelper.AsyncProcessMessage.waiting);
                        try{ Thread.sleep(5); }catch (Exception e){ e.printStackTrace(); }
                    }

                    boolean haveDataIntoPrint;
                    // For an RFID printer a queued RFID string alone counts as content; otherwise
                    // dot data is required, and its absence ends the job with callback 14.
                    if(operateHelper.isRFIDPrinter()){
                        haveDataIntoPrint = operateHelper.getDotArrayThreadClass().getRfidStringList().size() != 0 || operateHelper.getDotArrayThreadClass().getCurrDotByteArrayList().size() != 0;
                    }else{
                        haveDataIntoPrint = operateHelper.getDotArrayThreadClass().getCurrDotByteArrayList().size() != 0;
                    }
                    if(!haveDataIntoPrint){
                        System.out.println("无打印内容！");
                        if(operateHelper.getSendPrintNum() > 0){
                            operateCancelCommand();
                        }
                        operateHelper.callbackPrinterOperateInterface(14);  //无打印内容
                        return;
                    }

                    System.out.println("======打印第" + operateHelper.getCurrPrintNum() + "张，开始======");

                    if(operateHelper.isPausePrintThread()){
                        ixvodorPrinterAsyncProgress.showTitle = operateHelper.showAsyncProcessTitle(ixvodorPrinterOperateHelper.AsyncProcessTitle.pausing);
                        ixvodorPrinterAsyncProgress.showMessage = operateHelper.showAsyncProcessMessage(ixvodorPrinterOperateHelper.AsyncProcessMessage.printed);
                    }else{
                        ixvodorPrinterAsyncProgress.showTitle = operateHelper.showAsyncProcessTitle(ixvodorPrinterOperateHelper.AsyncProcessTitle.printing);
                        ixvodorPrinterAsyncProgress.showMessage = operateHelper.showAsyncProcessMessage(ixvodorPrinterOperateHelper.AsyncProcessMessage.preprint);
                    }

                    // The RFID string, storage area and byte type are read from the heads of their
                    // lists, which stay in place until every copy of this label is done; missing
                    // entries default to an empty string, EPC and single-byte.
                    String rfidStr = "";
                    if(operateHelper.getDotArrayThreadClass().getRfidStringList().size() > 0){
                        rfidStr = operateHelper.getDotArrayThreadClass().getRfidStringList().get(0);
                    }

                    ixvodorPrinterOperateAPI.RFIDStorageLocation storageLocation = ixvodorPrinterOperateAPI.RFIDStorageLocation.epc;
                    if(operateHelper.getDotArrayThreadClass().getRfidStorageLocationList().size() > 0){
                        storageLocation = operateHelper.getDotArrayThreadClass().getRfidStorageLocationList().get(0);
                    }

                    ixvodorPrinterOperateAPI.RFIDStorageByteType rfidStorageByteType = ixvodorPrinterOperateAPI.RFIDStorageByteType.single_byte;
                    if(operateHelper.getDotArrayThreadClass().getRfidStorageByteTypeList().size() > 0){
                        rfidStorageByteType = operateHelper.getDotArrayThreadClass().getRfidStorageByteTypeList().get(0);
                    }

                    if(!rfidStr.isEmpty()){
                        if(rfidStorageByteType == ixvodorPrinterOperateAPI.RFIDStorageByteType.double_byte){
                            // In double-byte mode the text must be hex digits only, otherwise
                            // callback 42 ends the job. An odd length is padded with a trailing 0,
                            // so "ABC" becomes "ABC0" and yields two bytes from the pairs AB and
                            // C0.
                            if(!rfidStr.matches("^[A-Fa-f0-9]+$")){
                                System.out.println("RFID内容（" + rfidStr + "），不符合双字节类型存储规则！");
                                if(operateHelper.getSendPrintNum() > 0){
                                    operateCancelCommand();
                                }
                                operateHelper.callbackPrinterOperateInterface(42);  //双字节规则错误，请提示
                                return;
                            }
                            if(rfidStr.length() % 2 > 0){
                                rfidStr += "0";
                            }
                        }
                        byte[] rfidBytes = null;
                        if(rfidStorageByteType == ixvodorPrinterOperateAPI.RFIDStorageByteType.double_byte){
                            rfidBytes = new byte[rfidStr.length() / 2];
                            for(int k = 0; k < rfidStr.length(); k+=2){
                                char c1 = rfidStr.charAt(k);
                                char c2 = rfidStr.charAt(k + 1);
                                byte b = ixvodorPrinterByteHelper.HexStringUnite2Bytes(c1 , c2);
                                rfidBytes[k / 2] = b;
                            }
                        }else{
                            // In single-byte mode the text is first turned into a hex string by
                            // the helper, capped at 256 characters and then converted to bytes; an
                            // empty result means no RFID frame is sent.
                            String str = ixvodorPrinterByteHelper.toHexString(rfidStr);
                            if(!str.isEmpty()){
                                if(str.length() > 256){
                                    str = str.substring(0,256);
                                }
                                rfidBytes = ixvodorPrinterByteHelper.HexString2Bytes(str);
                            }
                        }
                        if(rfidBytes != null){
                            ArrayList<byte[]> rfidList = new ArrayList<>();
                            rfidList.add(rfidBytes);
                            // The RFID frame is resent while the printer asks for it. A missing
                            // reply or a fault undoes the copy counter and restarts this copy from
                            // the status check, which turns resnull into a retry and waits out a
                            // fault.
                            while(responseType == ResponseType.resend){
                                responseByte = operate1ACommand(rfidList, storageLocation);
                                responseResult = parsingResponseByteArray(responseByte);
                                responseType = responseResult.responseType;
                            }
                            if(responseType == ResponseType.resnull || responseType == ResponseType.error){
                                m--;
                                continue;
                            }
                            // Cleared only after a successful write, so the block loop below sends
                            // its first frame.
                            responseType = ResponseType.resend;
                        }
                    }

                    ArrayList<ixvodorPrinterByteArrayHelper> printList = operateHelper.getDotArrayThreadClass().getCurrDotByteArrayList().get(0);
                    // With no blocks for this label, the copy is skipped and not counted as sent.
                    if(printList == null || printList.size() <= 0){
                        continue;
                    }
                    float vertical = CreateP20DotArray.verticalScale;
                    int labelWidth;

                    // Directions 0 and 2 take element 1 of the label rectangle, and other
                    // directions take element 0. The value is scaled by the vertical dot scale and
                    // sent as the offset of every block.
                    if(operateHelper.getPrintDirect() == 0 || operateHelper.getPrintDirect() == 2){
                        labelWidth = ixvodorPrinterManager.getInstance().MathFloat((operateHelper.getDotArrayThreadClass().getLabelRectangleList().get(n)[1] * vertical));
                    }else{
                        labelWidth = ixvodorPrinterManager.getInstance().MathFloat((operateHelper.getDotArrayThreadClass().getLabelRectangleList().get(n)[0] * vertical));
                    }
                    boolean isExitPrint = false;
                    for (int l = 0;l < printList.size(); l++){
                        ixvodorPrinterByteArrayHelper byteHelper = printList.get(l);
                        // Blocks are numbered from the end: with three blocks, the indices sent
                        // are 2, 1 and 0.
                        int index = printList.size() - l - 1;
                        while(responseType == ResponseType.resend){
                            responseByte = operate1BCommand(byteHelper.getByteArray(), index, byteHelper.getHeight(), labelWidth);
                            responseResult = parsingResponseByteArray(responseByte);
                            responseType = responseResult.responseType;
                            // A printer that keeps asking for the block again must not hold up a cancel.
                            if(responseType == ResponseType.resend && operateHelper.isStopPrintThread()){
                                System.out.println("程序请求取消打印操作！");
                                if(operateHelper.getSendPrintNum() > 0){
                                    operateCancelCommand();
                                }
                                operateHelper.callbackPrinterOperateInterface(777); //操作停止
                                return;
                            }
                        }
                        // While the printer reports it is printing, status is polled; a resend
                        // answer counts as still waiting, so the loop ends only on a definite
                        // state.
                        while (responseType == ResponseType.wait){
                            responseByte = operateShakeHand(PrintTaskState.search);
                            responseResult = parsingResponseByteArray(responseByte);
                            responseType = responseResult.responseType;
                            if(responseType == ResponseType.resend){ responseType = ResponseType.wait; }
                        }
                        // An exit answer after a block is remembered, but the remaining blocks are
                        // still sent and the copy is counted before the job is cancelled below.
                        if(responseType == ResponseType.exit){
                            isExitPrint = true;
                        }
                        // A missing reply or a fault abandons the remaining blocks and repeats the
                        // whole copy, since m is decreased before the outer continue.
                        if(responseType == ResponseType.resnull || responseType == ResponseType.error){
                            m--; break;
                        }
                        responseType = ResponseType.resend;
                    }
                    if(responseType == ResponseType.resnull || responseType == ResponseType.error){ continue; }
                    // The sent-copy count uses the same numbering as the current copy number, so
                    // after label 1, copy 2 of three copies per label it is 5.
                    operateHelper.setSendPrintNum(n * operateHelper.getPrintCounts() + m);
                    System.out.println("======打印第" + operateHelper.getSendPrintNum() + "张，结束======");
                    operateHelper.callbackPrinterOperateInterface(999);
                    // An exit from the printer cancels the job only if copies remain; on the last
                    // copy the job finishes normally.
                    if(isExitPrint && operateHelper.getSendPrintNum() < (operateHelper.getPrintListCount() * operateHelper.getPrintCounts())){
                        System.out.println("打印机请求取消打印操作！");
                        operateCancelCommand();
                        operateHelper.callbackPrinterOperateInterface(-1);
                        return;
                    }
                }
                // After all copies of a label, the head entry of each queue shared with the
                // dot-array thread is dropped and the wait count is lowered, so the next label's
                // data moves to the front.
                if(operateHelper.getDotArrayThreadClass().getCurrDotByteArrayList().size() > 0){
                    operateHelper.getDotArrayThreadClass().getCurrDotByteArrayList().remove(0);
                }
                if(operateHelper.getDotArrayThreadClass().getRfidStringList().size() > 0){
                    operateHelper.getDotArrayThreadClass().getRfidStringList().remove(0);
                }
                if(operateHelper.getDotArrayThreadClass().getRfidStorageByteTypeList().size() > 0){
                    operateHelper.getDotArrayThreadClass().getRfidStorageByteTypeList().remove(0);
                }
                if(operateHelper.getDotArrayThreadClass().getRfidStorageLocationList().size() > 0){
                    operateHelper.getDotArrayThreadClass().getRfidStorageLocationList().remove(0);
                }
                int waitCount = operateHelper.getDotArrayThreadClass().getPrintWaitCount() - 1;
                operateHelper.getDotArrayThreadClass().setPrintWaitCount(waitCount);
            }
            // Callback 0 marks the whole job as finished; any exception thrown on the way instead
            // ends it with callback 2.
            operateHelper.callbackPrinterOperateInterface(0);
            System.out.println("打印操作完成！");
        } catch (Exception e) {
            System.out.println("发送打印操作指令异常，原因：" + e.getMessage());
            operateHelper.callbackPrinterOperateInterface(2);    //对接回调，操作异常（code：2）
        }
    }
}
