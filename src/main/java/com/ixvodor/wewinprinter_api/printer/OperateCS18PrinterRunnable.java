/*
 * Runs one print job on a worker thread by sending checksummed command frames through
 * operateHelper and turning each reply into a ResponseType. run waits for a connection, for any
 * connection check to end and for the dot-array producer to have a label ready, then sends a
 * restore handshake. For every label and copy, run polls status with operateShakeHandCommand,
 * writes RFID data with the 0x1A frame when there is any, sends each dot line with the 0x1B frame
 * and reports progress through numbered callbacks. The responseType field links these steps: a
 * send loop starts only while it holds resend, so each step sets it back to resend before the next
 * send. The producer's lists are read at index 0 and trimmed after all copies of a label, which
 * moves the next label's data to the front.
 */
package com.ixvodor.wewinprinter_api.printer;

import com.ixvodor.wewinprinter_api.ixvodorPrinterByteArrayHelper;
import com.ixvodor.wewinprinter_api.ixvodorPrinterOperateAPI;
import com.ixvodor.wewinprinter_api.ixvodorPrinterOperateHelper;
import com.ixvodor.wewinprinter_utils.ixvodorPrinterAsyncProgress;
import com.ixvodor.wewinprinter_utils.ixvodorPrinterByteHelper;

import java.util.ArrayList;

// CS18打印机操作线程
class OperateCS18PrinterRunnable implements Runnable {
    /**
     * Supplies the send and checksum calls, the stop and pause flags, the job settings, the
     * outcome callback and the dot-array producer whose lists this thread consumes.
     */
    private ixvodorPrinterOperateHelper operateHelper = null;

    public OperateCS18PrinterRunnable(ixvodorPrinterOperateHelper operateHelper){
        this.operateHelper = operateHelper;
    }

    // 打印机任务状态
    private enum PrintTaskState{
        /**
         * operateShakeHand writes each constant's position here as the state byte of the handshake
         * frame.
         */
        search,     // 0 : 查询状态
        pause,      // 1 : 暂停下载
        restore,    // 2 : 恢复下载
        cancel      // 3 : 取消打印
    }

    // 通道返回的数据处理结果
    private enum ResponseType{
        /**
         * parsingResponseByteArray can produce each of these seven values; the send loops in run
         * repeat a frame only while the value is resend.
         */
        wait,       // 等待, 需要继续查询状态
        error,      // 错误
        pause,      // 暂停, 暂停当前打印操作
        resend,     // 重发, 将之前的指令重发
        exit,       // 退出, 不再发送任何数据
        success,    // 成功, 可以执行下一步
        resnull     // 无应答
    }

    // 封装应答数据返回值时的临时变量
    private class ResponseResult{
        /**
         * Set by parsingResponseByteArray from the printer's status byte; operateShakeHandCommand
         * compares it with the last code it reported.
         */
        private ResponseType responseType;
        /**
         * Zero means no fault; any other value is the code passed to the outcome callback.
         */
        private int reError;

        private ResponseResult(){
            responseType = ResponseType.success;
            reError = 0;
        }
    }

    // 握手指令(0x10), 用于查询打印机状态, 暂停/恢复当前正在执行的打印操作, 取消正在执行的打印操作
    private byte[] operateShakeHand(PrintTaskState taskState) {
        // Fixed six-byte frame: start byte 102, length 6 with a zero high byte, command 16, the
        // state byte, then the checksum.
        byte[] offOrderData = new byte[6];
        offOrderData[0] = 102;
        offOrderData[1] = 6;
        offOrderData[2] = 0;
        offOrderData[3] = 16;
        // The four declared constants map to 0 to 3, so the default branch gives the same byte as
        // search.
        switch (taskState) {
            case search:
                offOrderData[4] = 0;
                break;
            case pause:
                offOrderData[4] = 1;
                break;
            case restore:
                offOrderData[4] = 2;
                break;
            case cancel:
                offOrderData[4] = 3;
                break;
            default:
                offOrderData[4] = 0;
                break;
        }
        // The checksum is computed while the last slot is still zero, and is then written into
        // that slot.
        offOrderData[5] = operateHelper.getCheckNum(offOrderData);
        // The reply is returned unparsed; parsingResponseByteArray treats a null or empty reply as
        // resnull.
        return operateHelper.sendMessage(offOrderData, 0, true, 5000);
    }

    // 循环查询打印机状态, 处理暂停/恢复请求, 直到可以继续打印
    private void operateShakeHandCommand() {
        // exit means the printer asked to stop, so nothing is polled and run handles it straight
        // away.
        if (responseType == ResponseType.exit) return;
        // A missing reply is retried by polling again instead of ending the loop at once.
        if (responseType == ResponseType.resnull) responseType = ResponseType.resend;
        int fromError = 0;
        // Polling goes on until a reply maps to success, exit or resnull; a stop request breaks
        // out and leaves responseType for run to check.
        while (responseType == ResponseType.resend || responseType == ResponseType.pause || responseType == ResponseType.error || responseType == ResponseType.wait) {
            if (operateHelper.isStopPrintThread()) break;
            // 处理程序发起的暂停请求
            if (operateHelper.isPausePrintThread() && !operateHelper.isPrinterAutoPause()) {
                System.out.println("程序请求暂停打印操作！");
                operateHelper.setPrinterAutoPause(true);
                responseType = ResponseType.resend;
                while (responseType == ResponseType.resend) {
                    byte[] backData = operateShakeHand(PrintTaskState.pause);
                    responseType = parsingResponseByteArray(backData).responseType;
                }
            }
            // 处理程序发起的恢复请求
            if (!operateHelper.isPausePrintThread() && operateHelper.isPrinterAutoPause()) {
                System.out.println("程序请求恢复打印操作！");
                operateHelper.setPrinterAutoPause(false);
                responseType = ResponseType.resend;
                int restoreError = 0;
                while (responseType == ResponseType.resend) {
                    byte[] backData = operateShakeHand(PrintTaskState.restore);
                    ResponseResult restoreResult = parsingResponseByteArray(backData);
                    responseType = restoreResult.responseType;
                    restoreError = restoreResult.reError;
                }
                if (restoreError == 0) fromError = 0;
            }
            // Each pass ends with a status query, and its reply decides whether the loop runs
            // again.
            byte[] backDataNew = operateShakeHand(PrintTaskState.search);
            ResponseResult nowResult = parsingResponseByteArray(backDataNew);
            responseType = nowResult.responseType;
            // An error marks the printer as paused, so the next pass sends a restore handshake
            // before querying again.
            if(responseType == ResponseType.error) operateHelper.setPrinterAutoPause(true);
            if (responseType == ResponseType.pause) {
                // Callback 34 fires only when neither the program nor an earlier reply has already
                // marked the pause, so a lasting pause is reported once.
                if (!operateHelper.isPausePrintThread() && !operateHelper.isPrinterAutoPause()) {
                    System.out.println("打印机请求暂停打印操作！");
                    operateHelper.callbackPrinterOperateInterface(34);
                }
                operateHelper.setPrinterAutoPause(true);
            }
            if (responseType == ResponseType.success) {
                // Both flags set means the program still wants a pause while the printer answers
                // success; this is reported with 36 before autoPause is cleared.
                if (operateHelper.isPausePrintThread() && operateHelper.isPrinterAutoPause()) {
                    System.out.println("打印机请求恢复打印操作！");
                    operateHelper.callbackPrinterOperateInterface(36);
                }
                fromError = 0;
                operateHelper.setPrinterAutoPause(false);
            }
            // fromError holds the last code passed to the callback, so a repeated error is
            // reported once. It is reset on success and on a restore answered without an error,
            // so the same code is reported again after those.
            if (fromError != nowResult.reError){
                fromError = nowResult.reError;
                if(nowResult.reError != 0) operateHelper.callbackPrinterOperateInterface(nowResult.reError);
            }
        }
    }

    // 获取到打印取消指令, 发送取消打印信号
    private void operateCancelCommand(){
        // isStoppingPrintThread is a separate flag from isStopPrintThread; unless it is set, no
        // cancel frame goes out, including from the exit path in run.
        if(!operateHelper.isStoppingPrintThread()) return;
        ResponseType cancelType = ResponseType.resend;
        // Repeats only on resend, so a missing answer or any other reply ends the attempt.
        while (cancelType == ResponseType.resend) {
            byte[] backData = operateShakeHand(PrintTaskState.cancel);
            cancelType = parsingResponseByteArray(backData).responseType;
        }
    }

    // 1A指令，写标签存储区的数据, RFID数据写入
    private byte[] operate1ACommand(ArrayList<byte[]> rfidLocationData, ixvodorPrinterOperateAPI.RFIDStorageLocation dataLocation) {
        // 获取到发送数据总长度
        int dotDataLength = 5;
        // dotDataLength starts at 5 for the start byte, two length bytes, the command byte and the
        // checksum; each block adds a bank byte, a length byte and its data. One 12-byte EPC block
        // gives 5 + 14 = 19 bytes.
        ArrayList<byte[]> realRfidLocationData = new ArrayList<>();
        for (byte[] data : rfidLocationData) {
            dotDataLength += 2 + data.length;
            byte[] setData = new byte[2 + data.length];
            int bank = 3;
            // Bank codes: reserved 0, tid 2, user 3, and epc or any other location 1; the initial
            // value of 3 is always overwritten.
            switch (dataLocation) {
                case reserved:
                    bank = 0;
                    break;
                case tid:
                    bank = 2;
                    break;
                case user:
                    bank = 3;
                    break;
                default:
                    bank = 1;
                    break;
            }
            setData[0] = (byte) bank;
            // Only the low 8 bits of the block length are stored.
            setData[1] = (byte) (data.length & 255);
            int index = 2;
            for (byte d : data) {
                setData[index] = d;
                index++;
            }
            realRfidLocationData.add(setData);
        }
        // 组装指令头
        byte[] orderData = new byte[dotDataLength];
        orderData[0] = 102;
        byte[] bData = ixvodorPrinterByteHelper.HexString2Bytes(ixvodorPrinterByteHelper.Integer2HexString(orderData.length));
        // Frames over 255 bytes store the helper's two bytes in reverse order; shorter frames
        // store its single byte and a zero high byte. The 19-byte example gives 19, 0.
        if (orderData.length > 255) {
            orderData[1] = bData[1];
            orderData[2] = bData[0];
        } else {
            orderData[1] = bData[0];
            orderData[2] = 0;
        }
        orderData[3] = 26;
        // 组装具体指令字节
        int rfidDataMD5Index = 4;
        // Blocks are copied back to back from index 4, which ends exactly before the checksum
        // slot.
        for (byte[] byteData : realRfidLocationData) {
            for (byte b : byteData) {
                orderData[rfidDataMD5Index] = b;
                rfidDataMD5Index++;
            }
        }
        // 添加校验值
        orderData[orderData.length - 1] = operateHelper.getCheckNum(orderData);
        return operateHelper.sendMessage(orderData, 0);
    }

    // 1B指令, 发送一行点阵数据
    private byte[] operate1BCommand(byte[] lineDotData, int location, int lineHeight, int labelXIndex) {
        // 17 header bytes, the dot line, then one checksum byte, so a 48-byte line gives a 66-byte
        // frame with length bytes 66 and 0.
        byte[] orderData = new byte[17 + lineDotData.length + 1];
        orderData[0] = 102;
        byte[] bData = ixvodorPrinterByteHelper.HexString2Bytes(ixvodorPrinterByteHelper.Integer2HexString(orderData.length));
        if (orderData.length > 255) {
            orderData[1] = bData[1];
            orderData[2] = bData[0];
        } else {
            orderData[1] = bData[0];
            orderData[2] = 0;
        }
        orderData[3] = 27;
        // 打印器动作属性
        int darkness = operateHelper.getDarkness();
        // A non-positive darkness becomes 31, and any value is then masked to five bits, so 40
        // becomes 8.
        if (darkness <= 0) darkness = 31;
        darkness &= 31;
        byte touchByte;
        // A non-negative ddfGap forces the same touch bits as the ddf type, whatever clearance
        // type is set.
        if (operateHelper.getDdfGap() >= 0) touchByte = 0 | 32;
        else {
            switch (operateHelper.getLabelClearanceType()) {
                case translucent:
                    touchByte = 0;
                    break;
                case blackmark:
                    touchByte = 64;
                    break;
                case ddf:
                    touchByte = 32;
                    break;
                default:
                    touchByte = (byte) 224;
                    break;
            }
        }
        // Touch bits fill the top three bits and darkness the low five; blackmark with darkness 10
        // gives 64 | 10 = 74.
        byte attributeByte = (byte) (touchByte | darkness);
        orderData[4] = (byte) (attributeByte & 255);
        int cutType = operateHelper.getLabelCutType();
        // A negative cut type becomes 7, and the mask keeps three bits.
        if (cutType < 0) cutType = 7;
        cutType = cutType & 7;
        boolean isSave = operateHelper.getLabelSave();
        // Bit 3 carries the save flag, so cut type 2 with saving on gives 10.
        orderData[5] = (byte) (cutType | (isSave ? 8 : 0) & 8);
        // 标签信息
        byte[] sendPrintLabelNumData = ixvodorPrinterByteHelper.HexString2Bytes(ixvodorPrinterByteHelper.Integer2HexString(operateHelper.getPrintListCount() * operateHelper.getPrintCounts()));
        if ((operateHelper.getPrintListCount() * operateHelper.getPrintCounts()) > 255) {
            orderData[6] = sendPrintLabelNumData[1];
            orderData[7] = sendPrintLabelNumData[0];
        } else {
            orderData[6] = sendPrintLabelNumData[0];
            orderData[7] = 0;
        }
        // Bytes 8 and 9 hold the running label number that run sets just before sending.
        byte[] currentPrintLabelNumData = ixvodorPrinterByteHelper.HexString2Bytes(ixvodorPrinterByteHelper.Integer2HexString(operateHelper.getCurrPrintNum()));
        if (operateHelper.getCurrPrintNum() > 255) {
            orderData[8] = currentPrintLabelNumData[1];
            orderData[9] = currentPrintLabelNumData[0];
        } else {
            orderData[8] = currentPrintLabelNumData[0];
            orderData[9] = 0;
        }
        // Byte 10 is always 1.
        orderData[10] = (byte) (0x01 & 255);
        // 标签列偏移与行高
        byte[] labelXIndexData = ixvodorPrinterByteHelper.HexString2Bytes(ixvodorPrinterByteHelper.Integer2HexString(labelXIndex));
        if (labelXIndex > 255) {
            orderData[11] = labelXIndexData[1];
            orderData[12] = labelXIndexData[0];
        } else {
            orderData[11] = labelXIndexData[0];
            orderData[12] = 0;
        }
        byte[] lineHeightData = ixvodorPrinterByteHelper.HexString2Bytes(ixvodorPrinterByteHelper.Integer2HexString(lineHeight));
        if (lineHeight > 255) {
            orderData[13] = lineHeightData[1];
            orderData[14] = lineHeightData[0];
        } else {
            orderData[13] = lineHeightData[0];
            orderData[14] = 0;
        }
        // Only the low byte of the row position is kept; run numbers rows from the last one down
        // to 0.
        orderData[15] = (byte) (location & 255);
        // 占位
        orderData[16] = 0;
        int labelDataMD5Index = 17;
        for (byte b : lineDotData) {
            orderData[labelDataMD5Index] = b;
            labelDataMD5Index++;
        }
        // 添加校验值
        orderData[orderData.length - 1] = operateHelper.getCheckNum(orderData);
        return operateHelper.sendMessage(orderData, 0, true, 5000);
    }

    // 校验返回的应答数据内容，返回数据状态与指令
    private ResponseResult parsingResponseByteArray(byte[] backData) {
        ResponseResult result = new ResponseResult();
        // run and operateShakeHandCommand treat resnull as no answer from the printer.
        if (backData == null || backData.length <= 0){
            result.responseType = ResponseType.resnull;
            return result;
        }
        // A short reply with command byte 17 at index 3 counts as no answer, and any other short
        // reply is asked for again; bytes 4 and 35 are read only from replies of 36 bytes or more.
        if (backData.length < 36) {
            if (backData.length >= 6 && backData[3] == 17) {
                result.responseType = ResponseType.resnull;
                return result;
            } else {
                result.responseType = ResponseType.resend;
                return result;
            }
        }
        // The low six bits of byte 4 select the fault code, and 35 covers every unlisted value
        // from 0x11 to 0x3F.
        int reError = 35;
        switch (backData[4] & 63){
            case 0x00 : reError = 0; break;
            case 0x01 : reError = 17; break;
            case 0x02 : reError = 7; break;
            case 0x03 : reError = 15; break;
            case 0x04 : reError = 19; break;
            case 0x05 : reError = 20; break;
            case 0x06 : reError = 40; break;
            case 0x07 : reError = 21; break;
            case 0x08 : reError = 29; break;
            case 0x09 : reError = 24; break;
            case 0x0A : reError = 22; break;
            case 0x0B : reError = 12; break;
            case 0x0C : reError = 27; break;
            case 0x0D : reError = 37; break;
            case 0x0E : reError = 38; break;
            case 0x0F : reError = 39; break;
            // 0x10 returns exit at once with reError 0, before byte 35 is read.
            case 0x10 : {
                result.responseType = ResponseType.exit;
                return result;
            }
        }
        result.reError = reError;
        // Keeps the top three bits of byte 35, a value from 0 to 7.
        byte offValue = (byte) ((backData[35] & 255) >> 5);
        // The order of checks matters: pause needs no fault, offValue 3 exits even with a fault,
        // and bits 7 and 6 of byte 4 win over the fault. For example, byte 4 of 0x82 with byte 35
        // of 0 gives reError 7 and wait.
        if(offValue == 0x01 && reError == 0){
            result.responseType = ResponseType.pause;
        }else if(offValue == 0x03){
            result.responseType = ResponseType.exit;
        }else if(((backData[4] & 128) >> 7) == 1){
            result.responseType = ResponseType.wait;
        }else if(((backData[4] & 64) >> 6) == 1){
            result.responseType = ResponseType.resend;
        }else if(reError != 0){
            result.responseType = ResponseType.error;
        }else {
            result.responseType = ResponseType.success;
        }
        return result;
    }

    // 保存解析应答指令后的状态与指令
    private ResponseType responseType = ResponseType.resend;

    @Override
    public void run() {
        try {
            // 检测打印机连接状态
            int connectCheckCount = 0;
            // Allows ten waits of 100 ms, about one second, then reports 23 if there is still no
            // connection; a stop request is checked on every pass and reports 777.
            while (!operateHelper.isConnected() && connectCheckCount <= 10){
                if (operateHelper.isStopPrintThread()) {
                    System.out.println("程序请求取消打印操作！");
                    operateHelper.callbackPrinterOperateInterface(777);
                    return;
                }
                if (connectCheckCount < 10){
                    connectCheckCount++;
                    try {
                        Thread.sleep(100);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }else {
                    System.out.println("打印机连接异常！");
                    operateHelper.callbackPrinterOperateInterface(23);
                    return;
                }
            }
            // Waits in 10 ms steps while a connection check is running, still honouring stop
            // requests.
            while (operateHelper.isCheckingConnection()){
                if (operateHelper.isStopPrintThread()) {
                    System.out.println("程序请求取消打印操作！");
                    operateHelper.callbackPrinterOperateInterface(777);
                    return;
                }
                try {
                    Thread.sleep(10);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
            // A busy serial port ends the job with 41 before any frame is sent.
            if (operateHelper.isSerialWorking()){
                System.out.println("打印机串口被占用！");
                operateHelper.callbackPrinterOperateInterface(41);
                return;
            }
            // 等待排版线程生成点阵数据
            while (operateHelper.getDotArrayThreadClass().getPrintWaitCount() <= 0){
                if (operateHelper.isStopPrintThread()) {
                    System.out.println("程序请求取消打印操作！");
                    operateHelper.callbackPrinterOperateInterface(777);
                    return;
                }
                // Shows the waiting text while the producer has no label ready.
                ixvodorPrinterAsyncProgress.showTitle = operateHelper.showAsyncProcessTitle(ixvodorPrinterOperateHelper.AsyncProcessTitle.waiting);
                ixvodorPrinterAsyncProgress.showMessage = operateHelper.showAsyncProcessMessage(ixvodorPrinterOperateHelper.AsyncProcessMessage.waiting);
                try {
                    Thread.sleep(5);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
            // 开始前发送恢复下载指令
            while (responseType == ResponseType.resend) {
                if (operateHelper.isStopPrintThread()) {
                    System.out.println("程序请求取消打印操作！");
                    operateHelper.callbackPrinterOperateInterface(777);
                    return;
                }
                // responseType starts as resend, so at least one restore is sent; any other reply,
                // even no answer, lets the job go on.
                byte[] backData = operateShakeHand(PrintTaskState.restore);
                responseType = parsingResponseByteArray(backData).responseType;
            }
            if (!operateHelper.isHiddenPrintButton()) {
                ixvodorPrinterAsyncProgress.refreshProgressButton(operateHelper.isPausePrintThread());
            }
            // 循环打印内容
            for (int labelCount = 0; labelCount < operateHelper.getPrintListCount(); labelCount++) {
                // Copies are numbered from 1, and each copy of a label uses the same dot and RFID
                // data.
                for (int i = 1; i <= operateHelper.getPrintCounts(); i++) {
                    // After a finished copy responseType is back at resend, so the status loop
                    // polls; on the first copy it holds the reply to the restore.
                    operateShakeHandCommand();
                    // Exit or no answer after polling ends the whole job with -1.
                    if (responseType == ResponseType.exit || responseType == ResponseType.resnull) {
                        if(responseType == ResponseType.resnull) System.out.println("打印机无应答！");
                        else System.out.println("打印机请求取消打印操作！");
                        operateHelper.callbackPrinterOperateInterface(-1);
                        return;
                    }
                    // A cancel frame is sent only if at least one label has already been counted
                    // as sent.
                    if (operateHelper.isStopPrintThread()) {
                        System.out.println("程序请求取消打印操作！");
                        if (operateHelper.getSendPrintNum() > 0) operateCancelCommand();
                        operateHelper.callbackPrinterOperateInterface(777);
                        return;
                    }
                    // Arms the send loops below, which repeat only while responseType is resend.
                    responseType = ResponseType.resend;
                    // For example, labelCount 1 with 3 copies and i 2 gives label number 5.
                    final int printNum = (labelCount * operateHelper.getPrintCounts()) + i;
                    operateHelper.setCurrPrintNum(printNum);
                    // 更新异步打印进度按钮
                    if((operateHelper.getPrintListCount() * operateHelper.getPrintCounts()) - operateHelper.getCurrPrintNum() <= 0){
                        if(!operateHelper.isPrinterAutoPause() && !operateHelper.isPausePrintThread()) ixvodorPrinterAsyncProgress.hiddenProgressButton();
                    }
                    // 等待点阵数据生成
                    while (operateHelper.getDotArrayThreadClass().getPrintWaitCount() == 0
                            || operateHelper.getDotArrayThreadClass().getCurrDotByteArrayList().size() == 0){
                        if (operateHelper.isStopPrintThread()) {
                            System.out.println("程序请求取消打印操作！");
                            if (operateHelper.getSendPrintNum() > 0) operateCancelCommand();
                            operateHelper.callbackPrinterOperateInterface(777);
                            return;
                        }
                        // If the producer has stopped without supplying data, the job ends with -1
                        // instead of waiting forever.
                        if (!operateHelper.getDotArrayThreadClass().isDotArrayThreadRunning()) {
                            System.out.println("点阵生成线程已终止，异常退出！");
                            if (operateHelper.getSendPrintNum() > 0) operateCancelCommand();
                            operateHelper.callbackPrinterOperateInterface(-1);
                            return;
                        }
                        ixvodorPrinterAsyncProgress.showTitle = operateHelper.showAsyncProcessTitle(ixvodorPrinterOperateHelper.AsyncProcessTitle.waiting);
                        ixvodorPrinterAsyncProgress.showMessage = operateHelper.showAsyncProcessMessage(ixvodorPrinterOperateHelper.AsyncProcessMessage.waiting);
                        try {
                            Thread.sleep(5);
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                    // 发送数据前检查是否有打印内容
                    boolean canPrint = operateHelper.isRFIDPrinter() ? (operateHelper.getDotArrayThreadClass().getRfidStringList().size() != 0 || operateHelper.getDotArrayThreadClass().getCurrDotByteArrayList().size() != 0)
                            : operateHelper.getDotArrayThreadClass().getCurrDotByteArrayList().size() != 0;
                    // RFID printers may go on with RFID text alone, while others need dot data;
                    // with neither, the job ends with 14.
                    if (!canPrint) {
                        System.out.println("无打印内容！");
                        if (operateHelper.getSendPrintNum() > 0) operateCancelCommand();
                        operateHelper.callbackPrinterOperateInterface(14);
                        return;
                    }
                    System.out.println("======打印第" + operateHelper.getCurrPrintNum() + "张，开始======");
                    // 更新异步打印进度显示
                    if (operateHelper.isPausePrintThread()) {
                        ixvodorPrinterAsyncProgress.showTitle = operateHelper.showAsyncProcessTitle(ixvodorPrinterOperateHelper.AsyncProcessTitle.pausing);
                        ixvodorPrinterAsyncProgress.showMessage = operateHelper.showAsyncProcessMessage(ixvodorPrinterOperateHelper.AsyncProcessMessage.printed);
                    } else {
                        ixvodorPrinterAsyncProgress.showTitle = operateHelper.showAsyncProcessTitle(ixvodorPrinterOperateHelper.AsyncProcessTitle.printing);
                        ixvodorPrinterAsyncProgress.showMessage = operateHelper.showAsyncProcessMessage(ixvodorPrinterOperateHelper.AsyncProcessMessage.preprint);
                    }
                    // 先写入RFID数据, 写入失败时重试当前标签
                    String nowRfidData = "";
                    // RFID entries are read at index 0, the same index as the dot data, so every
                    // copy writes the same content until the lists are trimmed.
                    if (operateHelper.getDotArrayThreadClass().getRfidStringList().size() > 0)
                        nowRfidData = operateHelper.getDotArrayThreadClass().getRfidStringList().get(0);
                    if (!nowRfidData.isEmpty()) {
                        // Falls back to epc and single_byte when the location or type lists are
                        // shorter than the text list.
                        ixvodorPrinterOperateAPI.RFIDStorageLocation nowLocation = ixvodorPrinterOperateAPI.RFIDStorageLocation.epc;
                        if (operateHelper.getDotArrayThreadClass().getRfidStorageLocationList().size() > 0) nowLocation = operateHelper.getDotArrayThreadClass().getRfidStorageLocationList().get(0);
                        ixvodorPrinterOperateAPI.RFIDStorageByteType nowByteType = ixvodorPrinterOperateAPI.RFIDStorageByteType.single_byte;
                        if (operateHelper.getDotArrayThreadClass().getRfidStorageByteTypeList().size() > 0) nowByteType = operateHelper.getDotArrayThreadClass().getRfidStorageByteTypeList().get(0);
                        if (nowByteType == ixvodorPrinterOperateAPI.RFIDStorageByteType.double_byte) {
                            // Double-byte content must be hex digits only; anything else ends the
                            // job with 42.
                            if (!nowRfidData.matches("^[A-Fa-f0-9]+$")) {
                                System.out.println("RFID内容（" + nowRfidData + "），不符合双字节类型存储规则！");
                                if (operateHelper.getSendPrintNum() > 0) operateCancelCommand();
                                operateHelper.callbackPrinterOperateInterface(42);
                                return;
                            }
                            // An odd length is padded, so "ABC" becomes "ABC0" and then the bytes
                            // 0xAB and 0xC0.
                            if (nowRfidData.length() % 2 > 0) nowRfidData += "0";
                        }
                        byte[] nowRfidDataByte = null;
                        if (nowByteType == ixvodorPrinterOperateAPI.RFIDStorageByteType.double_byte) {
                            nowRfidDataByte = new byte[nowRfidData.length() / 2];
                            for (int j = 0; j < nowRfidData.length(); j += 2) {
                                char c1 = nowRfidData.charAt(j);
                                char c2 = nowRfidData.charAt(j + 1);
                                nowRfidDataByte[j / 2] = ixvodorPrinterByteHelper.HexStringUnite2Bytes(c1, c2);
                            }
                        } else {
                            // Single-byte text is turned into hex by the helper and cut to 256 hex
                            // characters, at most 128 bytes, so it fits the one-byte block length.
                            String nowRfidDataHex = ixvodorPrinterByteHelper.toHexString(nowRfidData);
                            if (!nowRfidDataHex.isEmpty()) {
                                if (nowRfidDataHex.length() > 256)
                                    nowRfidDataHex = nowRfidDataHex.substring(0, 256);
                                nowRfidDataByte = ixvodorPrinterByteHelper.HexString2Bytes(nowRfidDataHex);
                            }
                        }
                        // When conversion gives no bytes, no 1A frame is sent and printing goes
                        // straight to the dot lines.
                        if (nowRfidDataByte != null) {
                            ArrayList<byte[]> sendRfidData = new ArrayList<>();
                            sendRfidData.add(nowRfidDataByte);
                            while (responseType == ResponseType.resend) {
                                byte[] backData = operate1ACommand(sendRfidData, nowLocation);
                                responseType = parsingResponseByteArray(backData).responseType;
                            }
                            // On no answer or an error, i is decremented and continue reruns this
                            // copy from the status loop, which sees the failed value.
                            if (responseType == ResponseType.resnull || responseType == ResponseType.error) {
                                i--;
                                continue;
                            }
                            // Any other reply, even exit or wait, re-arms responseType for the dot
                            // lines.
                            responseType = ResponseType.resend;
                        }
                    }
                    // 打印点阵数据
                    ArrayList<ixvodorPrinterByteArrayHelper> printDotArray = operateHelper.getDotArrayThreadClass().getCurrDotByteArrayList().get(0);
                    if (printDotArray == null || printDotArray.size() <= 0) continue;
                    // 获取标签列坐标位置
                    float heightScalar = CreateCS18DotArray.verticalScale;
                    int labelXIndex = operateHelper.getPrintDirect() == 0 || operateHelper.getPrintDirect() == 2 ?
                            ixvodorPrinterManager.getInstance().MathFloat((operateHelper.getDotArrayThreadClass().getLabelRectangleList().get(labelCount))[1] * heightScalar)
                            :
                            ixvodorPrinterManager.getInstance().MathFloat((operateHelper.getDotArrayThreadClass().getLabelRectangleList().get(labelCount))[0] * heightScalar);
                    // 发送数据
                    boolean isSetCut = false;
                    for (int d = 0; d < printDotArray.size(); d++) {
                        ixvodorPrinterByteArrayHelper nowLineData = printDotArray.get(d);
                        // 行位置按倒序编号
                        int revPosition = printDotArray.size() - d - 1;
                        // Rows are numbered backwards: with 4 lines, d from 0 to 3 sends positions
                        // 3, 2, 1, 0, so the last row carries 0.
                        while (responseType == ResponseType.resend) {
                            byte[] backData = operate1BCommand(nowLineData.getByteArray(), revPosition, nowLineData.getHeight(), labelXIndex);
                            responseType = parsingResponseByteArray(backData).responseType;
                            // A printer that keeps asking for the block again must not hold up a cancel.
                            if (responseType == ResponseType.resend && operateHelper.isStopPrintThread()) {
                                System.out.println("程序请求取消打印操作！");
                                if (operateHelper.getSendPrintNum() > 0) operateCancelCommand();
                                operateHelper.callbackPrinterOperateInterface(777);
                                return;
                            }
                        }
                        // 等待状态时持续查询打印机状态
                        while (responseType == ResponseType.wait) {
                            byte[] backDataNew = operateShakeHand(PrintTaskState.search);
                            responseType = parsingResponseByteArray(backDataNew).responseType;
                            // A resend reply while waiting keeps polling instead of resending the
                            // line; any other answer ends the wait.
                            if (responseType == ResponseType.resend) responseType = ResponseType.wait;
                        }
                        // 打印机请求退出, 发送完当前标签后取消打印
                        if (responseType == ResponseType.exit) isSetCut = true;
                        // On no answer or an error, i is decremented and the line loop is left;
                        // the continue below then reruns the whole copy, resending every line from
                        // the first.
                        if (responseType == ResponseType.resnull || responseType == ResponseType.error) {
                            i--;
                            break;
                        }
                        // 发送成功
                        responseType = ResponseType.resend;
                    }
                    if (responseType == ResponseType.resnull || responseType == ResponseType.error) continue;
                    // The same number as printNum, stored only once all lines were accepted.
                    int nowSendPrintNum = (labelCount * operateHelper.getPrintCounts()) + i;
                    operateHelper.setSendPrintNum(nowSendPrintNum);
                    System.out.println("======打印第" + operateHelper.getSendPrintNum() + "张，结束======");
                    // Callback 999 marks each finished label.
                    operateHelper.callbackPrinterOperateInterface(999);
                    // The job is cancelled only if labels remain; when the exit came on the last
                    // label the job finishes normally.
                    if (isSetCut && operateHelper.getSendPrintNum() < (operateHelper.getPrintListCount() * operateHelper.getPrintCounts())) {
                        System.out.println("打印机请求取消打印操作！");
                        operateCancelCommand();
                        operateHelper.callbackPrinterOperateInterface(-1);
                        return;
                    }
                }
                // 清除已打印的数据, 防止程序重新打印
                if (operateHelper.getDotArrayThreadClass().getCurrDotByteArrayList().size() > 0) operateHelper.getDotArrayThreadClass().getCurrDotByteArrayList().remove(0);
                // Trimming index 0 of each list after all copies, then lowering the wait count,
                // brings the next label's data to the front for the loops above.
                if (operateHelper.getDotArrayThreadClass().getRfidStringList().size() > 0) operateHelper.getDotArrayThreadClass().getRfidStringList().remove(0);
                if (operateHelper.getDotArrayThreadClass().getRfidStorageByteTypeList().size() > 0) operateHelper.getDotArrayThreadClass().getRfidStorageByteTypeList().remove(0);
                if (operateHelper.getDotArrayThreadClass().getRfidStorageLocationList().size() > 0) operateHelper.getDotArrayThreadClass().getRfidStorageLocationList().remove(0);
                operateHelper.getDotArrayThreadClass().setPrintWaitCount(operateHelper.getDotArrayThreadClass().getPrintWaitCount() - 1);
            }
            // 0 reports that all labels and copies were sent.
            operateHelper.callbackPrinterOperateInterface(0);
            System.out.println("打印操作完成！");
        }catch (Exception e){
            System.out.println("发送打印操作指令异常，原因：" + e.getMessage());
            // Any exception ends the job with 2, and no cancel frame is sent.
            operateHelper.callbackPrinterOperateInterface(2);
        }
    }

}
