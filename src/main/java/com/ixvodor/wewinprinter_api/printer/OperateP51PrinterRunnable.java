/*
 * Runs one print job for a printer driven by small byte packets, on its own thread, and reports
 * progress by passing numeric codes to operateHelper.callbackPrinterOperateInterface. run waits
 * for a connection and for the dot-array thread to queue labels, then sends a restore handshake.
 * For each label list entry and each copy it polls printer status through operateShakeHandCommand,
 * optionally writes RFID data with a 0x1A packet, and sends the label's dot blocks as 0x1B
 * packets. Every packet starts with 0x66, carries its length in bytes 1 and 2 and ends with a
 * checksum from getCheckNum, and parsingResponseByteArray reduces each reply to a ResponseType.
 * The responseType field carries that state between the handshake loop and the send loops, and the
 * dot-array thread's lists are read at index 0 and shortened after all copies of an entry.
 */
package com.ixvodor.wewinprinter_api.printer;

import com.ixvodor.wewinprinter_api.ixvodorPrinterByteArrayHelper;
import com.ixvodor.wewinprinter_api.ixvodorPrinterOperateAPI;
import com.ixvodor.wewinprinter_api.ixvodorPrinterOperateHelper;
import com.ixvodor.wewinprinter_utils.ixvodorPrinterAsyncProgress;
import com.ixvodor.wewinprinter_utils.ixvodorPrinterByteHelper;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class OperateP51PrinterRunnable implements Runnable {
    private ixvodorPrinterOperateHelper operateHelper;    //打印机操作辅助实例
    /**
     * Starts as resend so the first restore loop in run sends at least once. run and
     * operateShakeHandCommand both read and write it, and run resets it to resend before each send
     * loop so a leftover result does not skip sending.
     */
    private ResponseType responseType = ResponseType.resend;    //响应类型

    public OperateP51PrinterRunnable(ixvodorPrinterOperateHelper operateClass){
        this.operateHelper = operateClass;
    }

    //region 查询、暂停、恢复、取消 打印任务状态
    private enum PrintTaskState{
        /**
         * Each value picks the sub-command that operateShakeHand writes into byte 4 of the
         * handshake packet: search 0x00, pause 0x01, restore 0x02, cancel 0x03.
         */
        search,     //查询（默认开始）
        pause,      //暂停
        restore,    //恢复
        cancel,     //取消
    }

    //暂停、恢复、取消、查询 打印状态操作
    private byte[] operateShakeHand(PrintTaskState ops){
        // The packet is six bytes: 0x66, the length 6 followed by a zero byte, command 0x10, the
        // sub-command, and a checksum. For a pause it becomes 0x66 0x06 0x00 0x10 0x01 followed by
        // the checksum.
        byte[] commandBytes = new byte[6];
        commandBytes[0] = 0x66;
        commandBytes[1] = 0x06;
        commandBytes[2] = 0x00;

        switch (ops){
            case pause:
                commandBytes[3] = 0x10;
                commandBytes[4] = 0x01;
                break;
            case restore:
                commandBytes[3] = 0x10;
                commandBytes[4] = 0x02;
                break;
            case cancel:
                commandBytes[3] = 0x10;
                commandBytes[4] = 0x03;
                break;
            default:
                commandBytes[3] = 0x10;
                commandBytes[4] = 0x00;
                break;
        }
        // getCheckNum is given the whole array while byte 5 is still zero, the same way the 0x1A
        // and 0x1B builders compute their last byte.
        commandBytes[5] = operateHelper.getCheckNum(commandBytes);

        // Every caller passes the raw reply straight to parsingResponseByteArray, where a null or
        // empty reply becomes resnull.
        return operateHelper.sendMessage(commandBytes,0,true,5000);
    }

    //暂停、恢复、取消、查询 打印状态操作处理
    private ResponseResult parsingResponseByteArray(byte[] reBytes){
        // A reply shorter than 36 bytes is a short acknowledgement. With at least 6 bytes and 0x11
        // in byte 3 it counts as no answer; otherwise it is a request to resend. Full replies are
        // judged in a fixed order: fault code first, then byte 35, then bits 7 and 6 of byte 4,
        // then any fault. The first rule that matches decides, and success is the default kept
        // from ResponseResult.
        ResponseResult responseResult = new ResponseResult();
        int reError = 0;

        if(reBytes == null || reBytes.length <=0){
            responseResult.responseType = ResponseType.resnull;
            return responseResult;
        }
        if(reBytes.length < 36){
            if(reBytes.length >= 6){
                if(reBytes[3] == 0x11){
                    responseResult.responseType = ResponseType.resnull;
                    return responseResult;
                }
            }

            responseResult.responseType = ResponseType.resend;
            return responseResult;
        }

        // Only the low six bits of byte 4 hold the fault code; bits 7 and 6 are flags tested
        // further down. Each code maps to an error number that is later passed to the callback:
        // for example, 0x03 gives 15, and any code from 0x11 up gives 35.
        switch (reBytes[4] & 0x3F){
            case 0x00:
                reError = 0;
                break;
            case 0x01:
                reError = 17;
                break;
            case 0x02:
                reError = 7;
                break;
            case 0x03:
                reError = 15;
                break;
            case 0x04:
                reError = 19;
                break;
            case 0x05:
                reError = 20;
                break;
            case 0x06:
                reError = 6;
                break;
            case 0x07:
                reError = 21;
                break;
            case 0x08:
                reError = 29;
                break;
            case 0x09:
                reError = 24;
                break;
            case 0x0A:
                reError = 22;
                break;
            case 0x0B:
                reError = 12;
                break;
            case 0x0C:
                reError = 27;
                break;
            case 0x0D:
                reError = 37;
                break;
            case 0x0E:
                reError = 38;
                break;
            case 0x0F:
                reError = 39;
                break;
            case 0x10:
                // Code 0x10 ends the job at once, before byte 35 or the flag bits are read, and
                // leaves reError at 0.
                responseResult.responseType = ResponseType.exit;
                return responseResult;
            default:
                reError = 35;
                break;
        }
        responseResult.reError = reError;

        //状态字节高3位：1 且无故障时暂停
        byte paperOut = (byte)(((int) reBytes[35] & 0xFF) >> 5);
        // A value of 1 means pause only while no fault is reported. With a fault the reply falls
        // through and ends as error, unless bit 7 or bit 6 of byte 4 is set.
        if(paperOut == 0x01 && reError == 0){
            responseResult.responseType = ResponseType.pause;
            return responseResult;
        }
        //状态字节高3位：3 时退出
        if(paperOut == 0x03){
            responseResult.responseType = ResponseType.exit;
            return responseResult;
        }
        //BIT 7 置位时等待
        byte lowVoltage = (byte)((reBytes[4] & 0x80) >> 7);
        if(lowVoltage == 0x01){
            responseResult.responseType = ResponseType.wait;
            return responseResult;
        }
        //BIT 6 置位时重发
        byte bluetoothPacketLoss = (byte)((reBytes[4] & 0x40) >> 6);
        // Bit 6 alone, for example byte 4 = 0x40, carries fault code 0 and yields resend, so the
        // caller sends the same packet again.
        if(bluetoothPacketLoss == 0x01){
            responseResult.responseType = ResponseType.resend;
            return responseResult;
        }
        if(reError != 0){
            responseResult.responseType = ResponseType.error;
            return responseResult;
        }
        return responseResult;
    }

    //暂停、恢复、取消、查询 打印状态操作判断处理
    private void operateShakeHandCommand(){
        // An exit already recorded by a send loop is kept so run can stop. A resnull is turned
        // into resend so a missing reply is queried again instead of ending the job here.
        if (responseType == ResponseType.exit){
            return;
        }
        if (responseType == ResponseType.resnull){
            responseType = ResponseType.resend;
        }

        // This is local, so it restarts at 0 on each call. It holds the fault last reported, so
        // one fault code reaches the callback once rather than on every poll.
        int lastReError = 0;
        //发送查询打印状态指令
        while((responseType == ResponseType.resend ||
                responseType == ResponseType.pause ||
                responseType == ResponseType.error ||
                responseType == ResponseType.wait) && !operateHelper.isStopPrintThread()){
            // Each pass first applies any pause or resume the app asked for, then sends one status
            // query. The loop ends once that query yields success, exit or no answer, or when the
            // app stops the thread.
            byte[] reBytes;
            //进入暂停状态
            if (operateHelper.isPausePrintThread() && !operateHelper.isPrinterAutoPause()){
                System.out.println("程序请求暂停打印操作！");
                operateHelper.setPrinterAutoPause(true);
                responseType = ResponseType.resend;
                while (responseType == ResponseType.resend){
                    reBytes = operateShakeHand(PrintTaskState.pause);
                    responseType = parsingResponseByteArray(reBytes).responseType;
                }
            }
            //取消暂停状态，恢复打印
            if (!operateHelper.isPausePrintThread() && operateHelper.isPrinterAutoPause()){
                System.out.println("程序请求恢复打印操作！");
                operateHelper.setPrinterAutoPause(false);
                responseType = ResponseType.resend;
                int restoreError = 0;
                while (responseType == ResponseType.resend){
                    reBytes = operateShakeHand(PrintTaskState.restore);
                    ResponseResult restoreResult = parsingResponseByteArray(reBytes);
                    responseType = restoreResult.responseType;
                    restoreError = restoreResult.reError;
                }
                if (restoreError == 0) lastReError = 0;
            }
            // This query result decides both the next loop test and which callbacks fire below.
            ResponseResult responseResult = parsingResponseByteArray(operateShakeHand(PrintTaskState.search));
            responseType = responseResult.responseType;
            if (responseType == ResponseType.error){
                operateHelper.setPrinterAutoPause(true);
            }
            //当前为暂停状态，回调此状态
            if (responseType == ResponseType.pause){
                // Callback 34 fires only when the pause came from the printer, that is, when
                // neither the app nor an earlier pass had paused it.
                if (!operateHelper.isPausePrintThread() && !operateHelper.isPrinterAutoPause()){
                    System.out.println("打印机请求暂停打印操作！");
                    operateHelper.callbackPrinterOperateInterface(34);
                }
                operateHelper.setPrinterAutoPause(true);
            }

            if (responseType == ResponseType.success){
                // Callback 36 fires when the printer resumes on its own while the app still holds
                // a pause request. Any success clears the flag and the recorded fault.
                if (operateHelper.isPausePrintThread() && operateHelper.isPrinterAutoPause()){
                    System.out.println("打印机请求恢复打印操作！");
                    operateHelper.callbackPrinterOperateInterface(36);
                }
                operateHelper.setPrinterAutoPause(false);
                lastReError = 0;
            }

            // Only a change to a non-zero code is reported; a change back to 0 just updates the
            // record. Example: two passes with code 15 give one callback, and a following pass
            // with code 0 and then code 15 again gives a second one.
            if(lastReError != responseResult.reError){
                lastReError = responseResult.reError;
                if(lastReError != 0){
                    operateHelper.callbackPrinterOperateInterface(lastReError);
                }
            }
        }
    }

    //取消操作判断处理
    private void operateCancelCommand(){
        //如果线程调用线程终止方法，则退出线程，取消操作异步处理过程。
        if (!operateHelper.isStoppingPrintThread()){
            // This returns without sending anything unless isStoppingPrintThread is true, which is
            // a separate flag from the isStopPrintThread checks used in run.
            return;
        }
        // Only resend replies repeat the cancel packet. Any other reply, including no answer, ends
        // the loop.
        ResponseType cancelResponseType = ResponseType.resend;
        //发送取消指令
        while (cancelResponseType == ResponseType.resend){
            byte[] reBytes = operateShakeHand(PrintTaskState.cancel);
            cancelResponseType = parsingResponseByteArray(reBytes).responseType;
        }
    }

    /**
     * The defaults make a full reply with no fault and no flag bits read as success with reError
     * 0. Short or empty replies override only responseType.
     */
    private class ResponseResult{
        private ResponseType responseType = ResponseType.success;
        private int reError = 0;
    }

    //響應類型
    private enum ResponseType{
        /**
         * run and operateShakeHandCommand branch on these values. resend repeats the last packet,
         * wait polls status, and pause keeps the handshake loop polling. error and resnull after a
         * send make run retry the current copy, and exit ends the job.
         */
        wait,       //等待
        error,      //故障
        pause,      //暂停
        resend,     //重发
        exit,       //退出
        success,    //成功
        resnull,    //无应答
    }
    //endregion

    //region 写入标签 RFID 数据
    private byte[] operate1ACommand(ArrayList<byte[]> rfidByteArrayList, ixvodorPrinterOperateAPI.RFIDStorageLocation location){
        // Each entry is framed as a location code, a one-byte length and the data. length starts
        // at 5 to cover the 0x66 header, the two length bytes, the 0x1A type and the checksum.
        // Example: one 12-byte EPC entry gives length 19, laid out as 0x66, 19, 0x00, 0x1A, 0x01,
        // 0x0C, then twelve data bytes, with the checksum at index 18.
        ArrayList<byte[]> operate1ABytesList = new ArrayList<>();
        int length = 5;
        for (byte[] rfidByteArray:rfidByteArrayList) {
            length += 2 + rfidByteArray.length;
            byte[] operBytes = new byte[2 + rfidByteArray.length];
            // The enum value becomes the code in the entry's first byte: reserved 0x00, epc 0x01,
            // tid 0x02, user 0x03. Any other value is sent as epc.
            switch (location) {
                case reserved:
                    operBytes[0] = 0x00;
                    break;
                case epc:
                    operBytes[0] = 0x01;
                    break;
                case tid:
                    operBytes[0] = 0x02;
                    break;
                case user:
                    operBytes[0] = 0x03;
                    break;
                default:
                    operBytes[0] = 0x01;
                    break;
            }
            //标签RFID数据信息长度（单位：字节）
            operBytes[1] = (byte) (rfidByteArray.length & 0xFF);
            //标签RFID数据信息。
            for (int i=0, j=2; i<rfidByteArray.length; i++,j++){
                operBytes[j] = rfidByteArray[i];
            }
            operate1ABytesList.add(operBytes);
        }
        byte[] byteArray = new byte[length];
        //包头标识
        byteArray[0] = 0x66;
        // For lengths above 255, the two bytes from the helper are written in reverse order into
        // bytes 1 and 2. Up to 255, the single byte goes into byte 1 and byte 2 is zero. The 0x1B
        // packet uses the same encoding for its length and its two-byte fields.
        byte[] tempBytes = ixvodorPrinterByteHelper.HexString2Bytes(ixvodorPrinterByteHelper.Integer2HexString(length));
        if(length > 255){
            //数据包长度
            byteArray[1] = tempBytes[1];
            byteArray[2] = tempBytes[0];
        }else{
            //数据包长度
            byteArray[1] = tempBytes[0];
            byteArray[2] = 0x00;
        }
        //操作类型（1A）
        byteArray[3] = 0x1A;
        // Entries are copied back to back from byte 4, leaving only the final byte for the
        // checksum computed next.
        int j = 4;
        for (byte[] operBytes:operate1ABytesList) {
            for (byte operByte:operBytes) {
                byteArray[j] = operByte;
                j++;
            }
        }
        byteArray[byteArray.length - 1] = operateHelper.getCheckNum(byteArray);

        // Unlike the handshake and dot packets, this one is sent through the two-argument
        // sendMessage overload.
        return operateHelper.sendMessage(byteArray,0);
    }
    //endregion

    //region 打印点阵数据
    private byte[] operate1BCommand(byte[] dotArray,int index,int dotHeight,int startX){
        // The header takes 17 bytes and the checksum one more. So 384 dot bytes give a 402-byte
        // packet, whose length goes into bytes 1 and 2 in two-byte form.
        int length = 17 + dotArray.length + 1;
        byte[] byteArray = new byte[length];
        //包头标识
        byteArray[0] = 0x66;
        byte[] tempBytes = ixvodorPrinterByteHelper.HexString2Bytes(ixvodorPrinterByteHelper.Integer2HexString(length));
        if(length > 255){
            //数据包长度
            byteArray[1] = tempBytes[1];
            byteArray[2] = tempBytes[0];
        }else{
            //数据包长度
            byteArray[1] = tempBytes[0];
            byteArray[2] = 0x00;
        }
        //操作类型（1B）
        byteArray[3] = 0x1B;

        int d;
        byte e;
        //判断浓度
        if (operateHelper.getDarkness() > 0){
            // Darkness keeps only its low five bits, so 10 stays 10 while 40 becomes 8. A zero or
            // negative darkness selects 0x1F, the largest five-bit value.
            d = 31 & operateHelper.getDarkness();
        }else{
            d = 0x1F;
        }
        //判断标签模式
        if (operateHelper.getDdfGap() >= 0){
            //间隙纸标签
            e = (byte)(0x20 | d);
        }else{
            // A non-negative ddf gap forces the gap-label bit 0x20 whatever the clearance type.
            // Otherwise the type picks the top bits: translucent none, blackmark 0x40, ddf 0x20,
            // anything else 0xE0. With darkness 10 on black-mark stock, byte 4 is 0x4A.
            switch (operateHelper.getLabelClearanceType()) {
                case translucent:
                    //设置空间标签（无黑标无间隙标签，手动识别标签）
                    e = (byte)d;
                    break;
                case blackmark:
                    //黑标纸标签
                    e = (byte)((0x40 | d));
                    break;
                case ddf:
                    //间隙纸标签
                    e = (byte)(0x20 | d);
                    break;
                default:
                    //自动识别
                    e = (byte)(0xE0 | d);
                    break;
            }
        }
        //低5位为浓度，高位为标签类型标识
        byteArray[4] = e;

        byte h;
        // h only ever holds 0x00 or 0x08, and it becomes bit 3 of byte 5 below.
        if(operateHelper.getLabelSave()){
            //设置保存标签
            h = 0x08;
        }else{
            //设置解除保存标签
            h = 0x00;
        }
        //BIT 2 - BIT 0：送纸类型，BIT 3：保存标签
        int k;
        // Cut type 2 with saving on gives 2 | 0x08 = 0x0A. A negative cut type becomes 7, and cut
        // types above 7 lose their higher bits.
        if(operateHelper.getLabelCutType() >= 0){
            k = 0x07 & operateHelper.getLabelCutType();
        }else{
            k = 0x07;
        }
        k = k | (0x08 & h);
        byteArray[5] = (byte)k;

        //数据包总个数
        tempBytes = ixvodorPrinterByteHelper.HexString2Bytes(ixvodorPrinterByteHelper.Integer2HexString(operateHelper.getPrintListCount() * operateHelper.getPrintCounts()));
        // Bytes 6-7 hold the job total, list entries times copies, and bytes 8-9 hold the current
        // label number set by run. Both use the same one-or-two-byte split as the length. Example:
        // 4 entries with 3 copies each gives a total of 12.
        if(operateHelper.getPrintListCount() * operateHelper.getPrintCounts() > 255){
            //数据包总个数
            byteArray[6] = tempBytes[1];
            byteArray[7] = tempBytes[0];
        }else{
            //数据包总个数
            byteArray[6] = tempBytes[0];
            byteArray[7] = 0x00;
        }
        //当前数据包号
        tempBytes = ixvodorPrinterByteHelper.HexString2Bytes(ixvodorPrinterByteHelper.Integer2HexString(operateHelper.getCurrPrintNum()));
        if(operateHelper.getCurrPrintNum() > 255){
            //当前数据包号
            byteArray[8] = tempBytes[1];
            byteArray[9] = tempBytes[0];
        }else{
            //当前数据包号
            byteArray[8] = tempBytes[0];
            byteArray[9] = 0x00;
        }
        //颜色模式
        byteArray[10] = 0x01;
        //当前列点阵的起始X坐标（像素点数量）
        tempBytes = ixvodorPrinterByteHelper.HexString2Bytes(ixvodorPrinterByteHelper.Integer2HexString(startX));
        // The label's start X and the block height follow in bytes 11-14, in the same form.
        if(startX > 255){
            byteArray[11] = tempBytes[1];
            byteArray[12] = tempBytes[0];
        }else{
            byteArray[11] = tempBytes[0];
            byteArray[12] = 0x00;
        }
        //当前点阵高度（像素点数量）
        tempBytes = ixvodorPrinterByteHelper.HexString2Bytes(ixvodorPrinterByteHelper.Integer2HexString(dotHeight));
        if(dotHeight > 255){
            byteArray[13] = tempBytes[1];
            byteArray[14] = tempBytes[0];
        }else{
            byteArray[13] = tempBytes[0];
            byteArray[14] = 0x00;
        }
        //标签点阵数据包号(0-255)
        byteArray[15] = (byte)(index & 0xFF);
        //排序号
        byteArray[16] = 0x00;
        //标签点阵数据。
        for (int i=0,j=17;i<dotArray.length;i++,j++){
            // Dot bytes start at offset 17, after the block number in byte 15 (only its low eight
            // bits) and the fixed zero in byte 16.
            byteArray[j] = dotArray[i];
        }
        byteArray[byteArray.length - 1] = operateHelper.getCheckNum(byteArray);

        // A null or short reply here becomes resnull or resend in parsingResponseByteArray, which
        // run uses to repeat the block or retry the whole copy.
        return operateHelper.sendMessage(byteArray,0,true,5000);
    }
    //endregion

    //region 运行业务逻辑
    @Override
    public void run() {
        // Any exception thrown below ends the job with callback 2 and prints the exception message
        // to standard output.
        try{
            //region 连接成功查询
            int i = 0;
            // This makes up to ten checks 100 ms apart, about one second in total. On the eleventh
            // check without a connection, callback 23 ends the job; a stop request at any point
            // gives callback 777.
            while (!operateHelper.isConnected()){
                //如果线程调用线程终止方法，则退出线程，取消操作异步处理过程。
                if (operateHelper.isStopPrintThread()) {
                    System.out.println("程序请求取消打印操作！");
                    operateHelper.callbackPrinterOperateInterface(777);
                    return;
                }
                //查询次数计数
                if(i >= 10){
                    System.out.println("打印机连接异常！");
                    operateHelper.callbackPrinterOperateInterface(23);
                    return;
                }
                i++;
                try {
                    //挂起线程
                    Thread.sleep(100);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            //检测打印机连接状态
            while (operateHelper.isCheckingConnection()){
                // This wait has no limit: it polls every 10 ms until the connection check finishes
                // or the app stops the thread.
                if (operateHelper.isStopPrintThread()){
                    System.out.println("程序请求取消打印操作！");
                    operateHelper.callbackPrinterOperateInterface(777);
                    return;
                }
                try {
                    //挂起线程
                    Thread.sleep(10);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            // A busy serial port ends the job with callback 41 before any packet is sent.
            if (operateHelper.isSerialWorking()){
                System.out.println("打印机串口被占用！");
                operateHelper.callbackPrinterOperateInterface(41);
                return;
            }
            //endregion

            //region 判断点阵生成线程有无故障
            //等待点阵生成线程生成待打印的标签。
            while (operateHelper.getDotArrayThreadClass().getPrintWaitCount() <= 0){
                // This waits for at least one generated label, refreshing the progress title and
                // message on each 5 ms poll so the display shows the waiting state.
                if (operateHelper.isStopPrintThread()){
                    System.out.println("程序请求取消打印操作！");
                    operateHelper.callbackPrinterOperateInterface(777);
                    return;
                }
                ixvodorPrinterAsyncProgress.showTitle = operateHelper.showAsyncProcessTitle(ixvodorPrinterOperateHelper.AsyncProcessTitle.waiting);
                ixvodorPrinterAsyncProgress.showMessage = operateHelper.showAsyncProcessMessage(ixvodorPrinterOperateHelper.AsyncProcessMessage.waiting);
                try {
                    //挂起线程
                    Thread.sleep(5);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            //endregion

            //region 查询打印机运行状态
            //发送恢复指令，直到打印机不再要求重发。
            while (responseType == ResponseType.resend){
                if (operateHelper.isStopPrintThread()){
                    System.out.println("程序请求取消打印操作！");
                    operateHelper.callbackPrinterOperateInterface(777);
                    return;
                }
                // The loop ends on any reply other than resend, and responseType keeps that reply.
                // An exit makes the first operateShakeHandCommand return at once, so the job ends
                // with callback -1; a resnull is turned back into resend there.
                byte[] reBytes = operateShakeHand(PrintTaskState.restore);
                responseType = parsingResponseByteArray(reBytes).responseType;
            }

            // The pause/resume button is refreshed to match the app's current pause request,
            // unless the caller hid it.
            if (!operateHelper.isHiddenPrintButton()){
                ixvodorPrinterAsyncProgress.refreshProgressButton(operateHelper.isPausePrintThread());
            }

            //endregion

            //region 打印信息迭代处理
            for (int q=0;q<operateHelper.getPrintListCount();q++){
                for (int w=1;w<=operateHelper.getPrintCounts();w++){
                    // The handshake returns only on success, exit, no answer or a stop request.
                    // Exit and no answer end the job with callback -1.
                    operateShakeHandCommand();
                    if (responseType == ResponseType.exit || responseType == ResponseType.resnull){
                        if(responseType == ResponseType.resnull){
                            System.out.println("打印机无应答！");
                        }else{
                            System.out.println("打印机请求取消打印操作！");
                        }
                        operateHelper.callbackPrinterOperateInterface(-1);
                        return;
                    }
                    //如果线程调用线程终止方法，则退出线程，取消操作异步处理过程。
                    if (operateHelper.isStopPrintThread()) {
                        System.out.println("程序请求取消打印操作！");
                        // A cancel is attempted only after at least one label has been finished,
                        // and operateCancelCommand itself also requires isStoppingPrintThread.
                        if (operateHelper.getSendPrintNum() > 0){
                            operateCancelCommand();
                        }
                        operateHelper.callbackPrinterOperateInterface(777);
                        return;
                    }
                    // 重置响应代码
                    responseType = ResponseType.resend;
                    //设置当前打印标签信息ID
                    operateHelper.setCurrPrintNum(operateHelper.getPrintCounts() * q + w);
                    // currPrintNum is printCounts * q + w, so with 3 copies the second copy of
                    // entry 1 is label 5. When this is the last label of the job and nothing is
                    // paused, the pause/resume button is hidden.
                    if(operateHelper.getPrintListCount() * operateHelper.getPrintCounts() - operateHelper.getCurrPrintNum() <= 0 &&
                            (!operateHelper.isPrinterAutoPause() && !operateHelper.isPausePrintThread())){
                        //隐藏通知 栏暂停/继续按钮
                        ixvodorPrinterAsyncProgress.hiddenProgressButton();
                    }
                    //判断点阵生成列队中是否有打印点阵，无点阵，循环等待点阵数据。
                    while (operateHelper.getDotArrayThreadClass().getPrintWaitCount() == 0 ||
                            operateHelper.getDotArrayThreadClass().getCurrDotByteArrayList().size() == 0){
                        // This waits until the generator has both a waiting count and a dot list.
                        // If the generator has stopped, the job ends with callback -1 instead of
                        // waiting forever.
                        if (operateHelper.isStopPrintThread()){
                            System.out.println("程序请求取消打印操作！");
                            if (operateHelper.getSendPrintNum() > 0){
                                operateCancelCommand();
                            }
                            operateHelper.callbackPrinterOperateInterface(777);
                            return;
                        }
                        //判断点阵生成线程是否终止，如果终止，则退出线程，取消操作异步处理过程。
                        if (!operateHelper.getDotArrayThreadClass().isDotArrayThreadRunning()){
                            System.out.println("点阵生成线程已终止，异常退出！");
                            if (operateHelper.getSendPrintNum() > 0){
                                operateCancelCommand();
                            }
                            operateHelper.callbackPrinterOperateInterface(-1);
                            return;
                        }
                        ixvodorPrinterAsyncProgress.showTitle = operateHelper.showAsyncProcessTitle(ixvodorPrinterOperateHelper.AsyncProcessTitle.waiting);
                        ixvodorPrinterAsyncProgress.showMessage = operateHelper.showAsyncProcessMessage(ixvodorPrinterOperateHelper.AsyncProcessMessage.waiting);
                        try {
                            //挂起线程
                            Thread.sleep(5);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }

                    boolean isHasPrintContent = false;
                    // RFID printers accept an entry that has only RFID data, while other printers
                    // need dot data. With neither, the job ends with callback 14.
                    if (operateHelper.isRFIDPrinter()){
                        if(operateHelper.getDotArrayThreadClass().getRfidStringList().size() == 0 &&
                                operateHelper.getDotArrayThreadClass().getCurrDotByteArrayList().size() == 0){
                            isHasPrintContent = false;
                        }else{
                            isHasPrintContent = true;
                        }
                    }else {
                        if (operateHelper.getDotArrayThreadClass().getCurrDotByteArrayList().size() == 0) {
                            isHasPrintContent = false;
                        }else{
                            isHasPrintContent = true;
                        }
                    }
                    if (!isHasPrintContent){
                        System.out.println("无打印内容！");
                        if (operateHelper.getSendPrintNum() > 0){
                            operateCancelCommand();
                        }
                        operateHelper.callbackPrinterOperateInterface(14);
                        return;
                    }

                    System.out.println("======打印第" + operateHelper.getCurrPrintNum() + "张，开始======");
                    //更新参数信息
                    if (operateHelper.isPausePrintThread()){
                        ixvodorPrinterAsyncProgress.showTitle = operateHelper.showAsyncProcessTitle(ixvodorPrinterOperateHelper.AsyncProcessTitle.pausing);
                        ixvodorPrinterAsyncProgress.showMessage = operateHelper.showAsyncProcessMessage(ixvodorPrinterOperateHelper.AsyncProcessMessage.printed);
                    }else{
                        ixvodorPrinterAsyncProgress.showTitle = operateHelper.showAsyncProcessTitle(ixvodorPrinterOperateHelper.AsyncProcessTitle.printing);
                        ixvodorPrinterAsyncProgress.showMessage = operateHelper.showAsyncProcessMessage(ixvodorPrinterOperateHelper.AsyncProcessMessage.preprint);
                    }

                    // Only the head of each RFID list is used. An empty string means no RFID
                    // write, and a missing location or byte type falls back to epc and
                    // single_byte.
                    String rfidS = "";
                    if(operateHelper.getDotArrayThreadClass().getRfidStringList().size() > 0){
                        rfidS = operateHelper.getDotArrayThreadClass().getRfidStringList().get(0);
                    }
                    //判断是否写入标签 RFID 数据。
                    if (!rfidS.isEmpty()){
                        ixvodorPrinterOperateAPI.RFIDStorageLocation storageLocation = ixvodorPrinterOperateAPI.RFIDStorageLocation.epc;
                        if(operateHelper.getDotArrayThreadClass().getRfidStorageLocationList().size() > 0){
                            storageLocation = operateHelper.getDotArrayThreadClass().getRfidStorageLocationList().get(0);
                        }
                        ixvodorPrinterOperateAPI.RFIDStorageByteType storageByteType = ixvodorPrinterOperateAPI.RFIDStorageByteType.single_byte;
                        if(operateHelper.getDotArrayThreadClass().getRfidStorageByteTypeList().size() > 0){
                            storageByteType = operateHelper.getDotArrayThreadClass().getRfidStorageByteTypeList().get(0);
                        }

                        //region 规范双字节输入内容
                        if (storageByteType == ixvodorPrinterOperateAPI.RFIDStorageByteType.double_byte){
                            //标签 RFID 数据信息进一步判定，双字节内容必须为（0-9 数字、a-f 字符）。
                            Pattern pattern = Pattern.compile("^[A-Fa-f0-9]+$");
                            Matcher matcher = pattern.matcher(rfidS);
                            // Text that is not all hex digits ends the job with callback 42. An
                            // odd length gets a trailing zero, so ABC is sent as the two bytes
                            // built from AB and C0.
                            if (!matcher.matches()){
                                System.out.println("RFID内容（" + rfidS + "），不符合双字节类型存储规则！");
                                if (operateHelper.getSendPrintNum() > 0){
                                    operateCancelCommand();
                                }
                                operateHelper.callbackPrinterOperateInterface(42);
                                return;
                            }
                            //如果输入为双字节字符串长度为奇数，则尾位补零处理
                            if(rfidS.length() % 2 > 0){
                                rfidS += "0";
                            }
                        }
                        //endregion

                        //region 转换写入标签RFID内容
                        byte[] rfidBytes = null;
                        if (storageByteType == ixvodorPrinterOperateAPI.RFIDStorageByteType.double_byte){
                            // HexStringUnite2Bytes combines each pair of characters into one byte,
                            // so 2n characters give n bytes.
                            rfidBytes = new byte[rfidS.length() / 2];
                            for (int s=0;s<rfidS.length();s+=2){
                                char hightS = rfidS.charAt(s);
                                char bottomS = rfidS.charAt(s + 1);
                                byte b = ixvodorPrinterByteHelper.HexStringUnite2Bytes(hightS,bottomS);
                                rfidBytes[s / 2] = b;
                            }
                        }else {
                            //单字节转16进制字符串
                            String rfidHexStr = ixvodorPrinterByteHelper.toHexString(rfidS);
                            // Single-byte text goes through toHexString and is cut to 256 hex
                            // characters, at most 128 bytes. An empty hex string leaves rfidBytes
                            // null, and the write is skipped.
                            if(!rfidHexStr.isEmpty()){
                                if(rfidHexStr.length() > 256){
                                    //标签RFID数据包长度，只支持128字节
                                    rfidHexStr = rfidHexStr.substring(0,256);
                                }
                                rfidBytes = ixvodorPrinterByteHelper.HexString2Bytes(rfidHexStr);
                            }
                        }
                        //endregion

                        if(rfidBytes != null){
                            ArrayList<byte[]> arrayList = new ArrayList<>();
                            arrayList.add(rfidBytes);

                            //发送写入标签RFID指令
                            while (responseType == ResponseType.resend){
                                byte[] reBytes = operate1ACommand(arrayList,storageLocation);
                                responseType = parsingResponseByteArray(reBytes).responseType;
                            }
                            // No answer or a fault retries the whole copy, RFID write included,
                            // and leaves responseType unchanged for the next handshake. That
                            // handshake turns resnull into resend and keeps polling on error.
                            if (responseType == ResponseType.resnull||
                                    responseType == ResponseType.error){
                                w--;
                                continue;
                            }
                            // 重置响应代码
                            responseType = ResponseType.resend;
                        }
                    }

                    // The dot blocks of the current entry are read from the head of the list. A
                    // null or empty block list skips this copy without sending it or updating
                    // sendPrintNum.
                    ArrayList<ixvodorPrinterByteArrayHelper> arrayList = operateHelper.getDotArrayThreadClass().getCurrDotByteArrayList().get(0);
                    if(arrayList == null ||arrayList.size() == 0){
                        continue;
                    }

                    boolean isThreadTerminated = false; //标签打印线程是否终止操作标识符
                    // The rectangle for entry q supplies the start X: element 1 for print
                    // directions 0 and 2, element 0 otherwise. That value is multiplied by
                    // CreateP51DotArray.verticalScale and passed through MathFloat.
                    float scale = CreateP51DotArray.verticalScale;
                    //获取左边原始坐标，确定打印当前标签打印距离。
                    int startX;
                    //根据打印方向选取标签起始坐标
                    if (operateHelper.getPrintDirect() == 0 || operateHelper.getPrintDirect() == 2){
                        //竖向处理
                        startX = ixvodorPrinterManager.getInstance().MathFloat(operateHelper.getDotArrayThreadClass().getLabelRectangleList().get(q)[1] * scale);
                    }else{
                        //横向处理
                        startX = ixvodorPrinterManager.getInstance().MathFloat(operateHelper.getDotArrayThreadClass().getLabelRectangleList().get(q)[0] * scale);
                    }

                    //发送点阵数据包，当发送异常时候，判断再次重发标签操作
                    for (int j=0;j<arrayList.size();j++){
                        ixvodorPrinterByteArrayHelper byteArrayHelper = arrayList.get(j);
                        // Block numbers count down, so four blocks are sent as 3, 2, 1, 0, and the
                        // last one sent carries 0.
                        int index = arrayList.size() - j - 1;
                        //发送打印点阵指令
                        while (responseType == ResponseType.resend){
                            byte[] reBytes = operate1BCommand(byteArrayHelper.getByteArray(),index,byteArrayHelper.getHeight(),startX);
                            responseType = parsingResponseByteArray(reBytes).responseType;
                            // A printer that keeps asking for the block again must not hold up a cancel.
                            if (responseType == ResponseType.resend && operateHelper.isStopPrintThread()){
                                System.out.println("程序请求取消打印操作！");
                                if (operateHelper.getSendPrintNum() > 0){
                                    operateCancelCommand();
                                }
                                operateHelper.callbackPrinterOperateInterface(777);
                                return;
                            }
                        }
                        // A busy printer is polled with status queries until it stops reporting
                        // wait. A resend reply during this poll counts as still busy, so the dot
                        // packet is not repeated.
                        while (responseType == ResponseType.wait){
                            byte[] reBytes = operateShakeHand(PrintTaskState.search);
                            responseType = parsingResponseByteArray(reBytes).responseType;
                            if (responseType == ResponseType.resend){
                                responseType = ResponseType.wait;
                            }
                        }
                        // An exit does not stop the remaining blocks of this label. It is
                        // remembered, responseType is reset below, and the label is finished
                        // before the job ends.
                        if (responseType == ResponseType.exit){
                            //退出此标签打印线程
                            isThreadTerminated = true;
                        }
                        //无应答或者异常，重新发送此标签点阵。
                        if (responseType == ResponseType.resnull||
                                responseType == ResponseType.error){
                            // The break leaves responseType as resnull or error, and the check
                            // after the loop turns that into a retry of the whole copy from its
                            // first block.
                            w--;
                            break;
                        }
                        // 重置响应代码
                        responseType = ResponseType.resend;
                    }

                    //点阵发送失败，重新发送此标签。
                    if (responseType == ResponseType.resnull ||
                            responseType == ResponseType.error){
                        continue;
                    }

                    // sendPrintNum records the last finished label, and the stop paths use it to
                    // decide whether a cancel is needed. Callback 999 reports each finished label.
                    operateHelper.setSendPrintNum(operateHelper.getPrintCounts() * q + w);
                    System.out.println("======打印第" + operateHelper.getSendPrintNum() + "张，结束======");
                    operateHelper.callbackPrinterOperateInterface(999);

                    // If the printer asked to exit before the last label, the job ends with
                    // callback -1. If this was the final label, the job finishes normally instead.
                    if (isThreadTerminated &&
                            operateHelper.getSendPrintNum() < (operateHelper.getPrintListCount() * operateHelper.getPrintCounts())){
                        System.out.println("打印机请求取消打印操作！");
                        operateCancelCommand();
                        operateHelper.callbackPrinterOperateInterface(-1);
                        return;
                    }
                }

                // After all copies of entry q, the heads of the four lists are removed and the
                // waiting count drops by one, so the next entry finds its own data at index 0.
                if (operateHelper.getDotArrayThreadClass().getCurrDotByteArrayList().size() > 0) {
                    //移除已打印的元素
                    operateHelper.getDotArrayThreadClass().getCurrDotByteArrayList().remove(0);
                }
                if (operateHelper.getDotArrayThreadClass().getRfidStringList().size() > 0) {
                    //移除已打印的元素
                    operateHelper.getDotArrayThreadClass().getRfidStringList().remove(0);
                }
                if (operateHelper.getDotArrayThreadClass().getRfidStorageByteTypeList().size() > 0) {
                    //移除已打印的元素
                    operateHelper.getDotArrayThreadClass().getRfidStorageByteTypeList().remove(0);
                }
                if (operateHelper.getDotArrayThreadClass().getRfidStorageLocationList().size() > 0) {
                    //移除已打印的元素
                    operateHelper.getDotArrayThreadClass().getRfidStorageLocationList().remove(0);
                }
                operateHelper.getDotArrayThreadClass().setPrintWaitCount(operateHelper.getDotArrayThreadClass().getPrintWaitCount() - 1);
            }
            //endregion

            operateHelper.callbackPrinterOperateInterface(0);
            System.out.println("打印操作完成！");
        }catch (Exception ex){
            System.out.println("发送打印操作指令异常，原因：" + ex.getMessage());
            operateHelper.callbackPrinterOperateInterface(2);
        }
    }
    //endregion
}
