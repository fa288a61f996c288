/*
 * Runs one print job on a background thread: queued label dot rows and RFID codes become framed
 * commands, and each printer reply is classified into a ResponseType that decides whether to
 * retry, wait, pause, fail or go on. Frames start with 'f', two length bytes and a command byte
 * (0x10 status handshake, 0x1A RFID write, 0x1B label row) and end with a helper checksum. run()
 * waits for the connection and the dot-array thread, then loops over labels and copies, calling
 * operateShakeHandCommand before each copy. The responseType field carries the latest reply
 * between methods, and results reach the client as numeric callback codes.
 */
package com.ixvodor.wewinprinter_api.printer;

import com.ixvodor.wewinprinter_api.ixvodorPrinterByteArrayHelper;
import com.ixvodor.wewinprinter_api.ixvodorPrinterOperateAPI;
import com.ixvodor.wewinprinter_api.ixvodorPrinterOperateHelper;
import com.ixvodor.wewinprinter_utils.ixvodorPrinterAsyncProgress;
import com.ixvodor.wewinprinter_utils.ixvodorPrinterByteHelper;

import java.util.ArrayList;

//操作TP60打印机运行对象
class OperateTP60PrinterRunnable implements Runnable {

    /**
     * Shared helper that supplies the transport, checksum, job settings, pause and stop flags, the
     * dot-array producer and the client callback; the frame builders and run() all go through it.
     */
    private ixvodorPrinterOperateHelper operateHelper;

    /**
     * The helper is kept by reference, so flag changes made through the same helper elsewhere are
     * seen while the job runs.
     */
    public OperateTP60PrinterRunnable(ixvodorPrinterOperateHelper operateHelperParam) {
        operateHelper = operateHelperParam;
    }

    //定义响应类型
    private enum ResponseType {
        /**
         * Outcome of one reply: resnull for no reply or a short reply whose command byte is 0x11,
         * resend for any other reply shorter than 36 bytes or one with the resend bit, wait for
         * the buffer-full bit, exit for state 0x10 or device flag 3, pause, error for a non-zero
         * code, success otherwise.
         */
        wait, error, pause, resend, exit, success, resnull
    }

    //握手任务状态：查询、暂停、恢复、取消
    private enum PrintTaskState{
        /**
         * operateShakeHand writes search as 0, pause as 1, restore as 2 and cancel as 3 into byte
         * 4 of the handshake frame.
         */
        search,pause,restore,cancel;
    }

    /**
     * Last parsed reply, shared by run() and operateShakeHandCommand. Starting at resend makes the
     * restore handshake loop in run() send at least once; its final reply is then what
     * operateShakeHandCommand sees first, so an exit there ends the job before any copy, and a
     * resnull is turned back into resend.
     */
    private ResponseType responseType = ResponseType.resend;

    //程序是否已向打印机发送暂停握手
    private boolean appPauseSent = false;

    /*
        响应结果内部类
     */
    private class ResponseResult {
        //响应类型
        private ResponseType responseType = ResponseType.success;
        //响应错误值
        private int reError = 0;
    }

    /*
        通讯协议握手功能函数
    */
    private byte[] operateShakeHand(PrintTaskState printTaskState) {

        // Status handshake frame, always 6 bytes: 'f', length 6 as low byte with 0 as high byte,
        // command 0x10, the task-state byte, then the checksum, which getCheckNum computes while
        // byte 5 is still 0.
        byte[] byteArray = new byte[6];
        byteArray[0] = 'f';
        //字节长度
        byteArray[1] = (byte) (6 & 0xFF);
        byteArray[2] = 0x00;
        //命令
        byteArray[3] = (byte) (0x10 & 0xFF);
        //查询或暂停恢复取消标记符
        switch (printTaskState){
            case pause:
                //暂停
                byteArray[4] = 1;
                break;
            case restore:
                //恢复
                byteArray[4] = 2;
                break;
            case cancel:
                //取消
                byteArray[4] = 3;
                break;
            // Search sends 0, asking only for the current status without changing the job.
            default:
                //查询
                byteArray[4] = 0;
                break;
        }
        //校验和
        byteArray[5] = operateHelper.getCheckNum(byteArray);

        // The request array is replaced by the reply; a null or empty result means no answer and
        // is classified as resnull. The trailing true and 5000 arguments match those used for
        // label rows, while the RFID frame uses the two-argument form.
        byteArray = operateHelper.sendMessage(byteArray, 0, true, 5000);

        return byteArray;

    }

    /**
     * 通讯协议发送查询握手
     */
    private void operateShakeHandCommand() {

        //如果打印机返回退出
        if (responseType == ResponseType.exit) {
            // Exit is left untouched so run() can see it right after this call and end the job
            // with callback -1.
            return;
        }

        // Last error code already reported to the client. It starts at 0 on every call, so an
        // error that persists across copies is reported once per call, and inside the loop only a
        // change of code triggers another callback. The loop keeps polling while the reply is
        // resend, pause, error or wait and no stop is requested.
        int errorStep = 0;

        //打印机返回无应答开始请求握手进行重发操作
        if (responseType == ResponseType.resnull) {
            //表示重新发送上一条打印指令
            responseType = ResponseType.resend;
        }

        //进入状态返回循环，直到程序退出循环
        while ((responseType == ResponseType.resend || responseType == ResponseType.pause || responseType == ResponseType.error || responseType == ResponseType.wait) && !operateHelper.isStopPrintThread()) {

            //查看用户是否手动请求暂停操作：true，表示程序请求暂停；false；表示继续操作
            if(operateHelper.isPausePrintThread() && !operateHelper.isPrinterAutoPause()){

                // App-side pause: the auto-pause flag is set first so this branch runs once per
                // pause request, and appPauseSent records that the app started it. The pause
                // handshake is repeated until a reply other than resend arrives, and that reply
                // stands until the status query below replaces it.
                System.out.println("程序请求暂停打印操作！");
                //1-通知程序自动暂停操作
                operateHelper.setPrinterAutoPause(true);
                appPauseSent = true;
                //2-通知打印机暂停打印操作
                responseType = ResponseType.resend;
                //3-检查打印机暂停状态：检查打印机是否返回暂停
                while(responseType == ResponseType.resend) {
                    responseType = this.parsingResponseByteArray(this.operateShakeHand(PrintTaskState.pause)).responseType;
                }
            }
            //手动模式：手动恢复操作
            if(!operateHelper.isPausePrintThread() && operateHelper.isPrinterAutoPause()){
                // The app lifted its pause while the printer was still marked paused. Restore is
                // sent until the reply is not resend. When the app itself had paused, errorStep is
                // cleared so an error that remains is reported again.
                System.out.println("程序请求恢复打印操作！");
                //1-通知程序自动恢复操作
                operateHelper.setPrinterAutoPause(false);
                //2-通知打印机恢复打印操作
                responseType = ResponseType.resend;
                //3-检查打印机恢复状态_检查打印机是否完成恢复操作
                while(responseType == ResponseType.resend){
                    responseType = this.parsingResponseByteArray(this.operateShakeHand(PrintTaskState.restore)).responseType;
                }
                //4-将异常代码置为0
                if (appPauseSent) errorStep = 0;
                // Cleared on every restore, so only a pause started by the app branch above can
                // clear errorStep on a later restore.
                appPauseSent = false;
            }

            //1-查询打印机状态
            ResponseResult responseResult = this.parsingResponseByteArray(this.operateShakeHand(PrintTaskState.search));
            // Status query made on every pass; its error code drives the change check at the end
            // of the pass.
            responseType = responseResult.responseType;

            //打印机返回错误时，程序自动进入暂停状态
            if(responseType == ResponseType.error){
                // Marking an error as auto-pause makes the next pass take the restore branch while
                // the app is not paused: restore is sent, appPauseSent is false so errorStep is
                // kept, and if the same error comes back no second callback is made. With a
                // lasting error each pass therefore sends one restore and one query.
                operateHelper.setPrinterAutoPause(true);
            }

            //请求打印状态为暂停时
            //当打印机暂停而用户没有发出暂停打印操作时，通知客户端
            if(responseType == ResponseType.pause){
                // Callback 34 is made only when neither the app nor an earlier pass already marked
                // the pause, so a printer that stays paused is reported once; setting the flag
                // afterwards also makes the restore branch run on the next pass when the app is
                // not paused.
                if(!operateHelper.isPausePrintThread() && !operateHelper.isPrinterAutoPause()){
                    System.out.println("打印机请求暂停打印操作！");
                    //1-通知客户端打印机暂停打印
                    operateHelper.callbackPrinterOperateInterface(34);
                }
                //2-设置自动暂停状态，App恢复打印后，需要重置此状态
                operateHelper.setPrinterAutoPause(true);
            }

            //检查打印机已暂停后，是否有恢复打印操作：true：恢复打印；false：继续打印
            if(responseType == ResponseType.success){
                // Success while the app still holds its pause and the pause flag is set means the
                // printer went on by itself; callback 36 reports it before the flag is cleared and
                // the loop ends.
                if(operateHelper.isPausePrintThread() && operateHelper.isPrinterAutoPause()){
                    System.out.println("打印机请求恢复打印操作！");
                    operateHelper.callbackPrinterOperateInterface(36);
                }
                //重置自动暂停状态：false
                operateHelper.setPrinterAutoPause(false);
                errorStep = 0;
            }

            // Reports only changes: paper out (19) then cover open (7) gives two callbacks, a
            // repeated 19 gives none, and a return to 0 just resets errorStep without a callback.
            // Because wait and resend replies keep their parsed code, a fault can be reported
            // while the loop keeps polling.
            if (errorStep != responseResult.reError) {
                errorStep = responseResult.reError;
                if (errorStep != 0) {
                    //只响应异常状态：打印机缺纸，打印机开盖，打印机缺色带……
                    operateHelper.callbackPrinterOperateInterface(errorStep);
                }
            }

        }

    }

    /**
     * 通讯协议发送取消打印命令
     */
    private void operateCancelCommand() {

        //验证是否执行取消打印
        if (!operateHelper.isStoppingPrintThread()) {
            // Runs only while the helper reports a stop in progress. Callers reach it on app
            // cancel, on a stopped dot-array thread, on an RFID format failure and when the
            // printer exits early; in the last case nothing is sent unless that flag is also set.
            return;
        }

        ResponseType cancelResponseType = ResponseType.resend;
        // The cancel handshake is repeated until the reply is not resend; no reply (resnull) also
        // ends the loop, and the final result is discarded.
        while (cancelResponseType == ResponseType.resend) {
            cancelResponseType = this.parsingResponseByteArray(this.operateShakeHand(PrintTaskState.cancel)).responseType;
        }

    }

    /**
     * 发送RFID编码数据
     * @param rfidStringList        编码数据字节数组列表
     * @param rFIDStorageLocation   编码存储区域
     * @return 打印机返回数据
     */
    private byte[] operate1ACommand(ArrayList<byte[]> rfidStringList, ixvodorPrinterOperateAPI.RFIDStorageLocation rFIDStorageLocation) {

        // One entry per RFID code, each laid out as area byte, length byte, then the code bytes.
        ArrayList<byte[]> sendDataList = new ArrayList<>();

        // Fixed part of the frame: 'f', two length bytes, command and checksum. Each entry adds 2
        // plus its data, so one 12-byte EPC code gives 5 + 14 = 19 bytes: 'f', 19, 0, 0x1A, 1, 12,
        // twelve data bytes, checksum.
        int dataLength = 5;
        for (byte[] dataByteArray : rfidStringList) {
            dataLength = dataLength + (2 + dataByteArray.length);
            byte[] lengthByteArray = new byte[2 + dataByteArray.length];
            int indexValue = 0;
            // The area is the same for every entry; reserved, EPC, TID and user become 0 to 3, and
            // the default branch also writes 1, the EPC value.
            switch (rFIDStorageLocation) {
                case reserved:
                    //保留区
                    indexValue = 0;
                    break;
                case epc:
                    //EPC区
                    indexValue = 1;
                    break;
                case tid:
                    //TID区
                    indexValue = 2;
                    break;
                case user:
                    //用户区
                    indexValue = 3;
                    break;
                default:
                    indexValue = 1;
                    break;
            }
            //编码存储区
            lengthByteArray[0] = (byte) (indexValue & 0xFF);

            //编码数据长度
            lengthByteArray[1] = (byte) (dataByteArray.length & 0xFF);

            //数据字节
            int index = 2;
            // Code bytes follow the two header bytes; the length byte above holds only the low 8
            // bits of the data length.
            for (byte byteValue : dataByteArray) {
                lengthByteArray[index] = byteValue;
                index++;
            }

            sendDataList.add(lengthByteArray);
        }

        // Sized to dataLength, so after the entries copied from index 4 exactly one byte, the
        // last, remains for the checksum.
        byte[] byteArray1A = new byte[dataLength];
        //起始标志
        byteArray1A[0] = 'f';
        //字节长度
        byte[] lengthBytes = ixvodorPrinterByteHelper.HexString2Bytes(ixvodorPrinterByteHelper.Integer2HexString(dataLength));
        // Values above 255 take both helper bytes in swapped order; smaller ones use the first
        // helper byte with 0 as the second, so 19 is written as 19, 0.
        if (dataLength > 255) {
            byteArray1A[1] = lengthBytes[1];
            byteArray1A[2] = lengthBytes[0];
        } else {
            byteArray1A[1] = lengthBytes[0];
            byteArray1A[2] = 0x00;
        }
        //命令
        byteArray1A[3] = (byte) (0x1A & 0xFF);
        //写入RFID编码数据
        int counters = 4;
        for (byte[] dataByteArray : sendDataList) {
            for (byte dataValue : dataByteArray) {
                byteArray1A[counters] = dataValue;
                counters++;
            }
        }
        //校验和
        byteArray1A[byteArray1A.length - 1] = operateHelper.getCheckNum(byteArray1A);

        //发送RFID编码指令并返回打印机状态
        byteArray1A = operateHelper.sendMessage(byteArray1A, 0);

        return byteArray1A;
    }

    /**
     * 发送打印机标签数据
     * @param printDataByteArray        标签打印数据
     * @param rowIndex                  标签行索引
     * @param labelHeight               标签高度
     * @param labelPosition             标签位置值
     * @return 打印机返回数据
     */
    private byte[] operate1BCommand(byte[] printDataByteArray, int rowIndex, int labelHeight, int labelPosition) {

        // Frame size is the row data plus a 17-byte header plus one checksum byte: a 48-byte row
        // gives 66 bytes, stored as 66, 0, while a 400-byte row gives 418 and takes the two-byte
        // branch below.
        byte[] byteArray1B = new byte[printDataByteArray.length + 17 + 1];
        //起始标志
        byteArray1B[0] = 'f';
        //字节长度
        byte[] lengthBytes = ixvodorPrinterByteHelper.HexString2Bytes(ixvodorPrinterByteHelper.Integer2HexString(byteArray1B.length));
        if (byteArray1B.length > 255) {
            byteArray1B[1] = lengthBytes[1];
            byteArray1B[2] = lengthBytes[0];
        } else {
            byteArray1B[1] = lengthBytes[0];
            byteArray1B[2] = 0x00;
        }
        //命令
        byteArray1B[3] = (byte) (0x1B & 0xFF);
        //设置热敏打印浓度
        int intValue = operateHelper.getDarkness();
        // Byte 4 packs darkness in bits 0-4 and paper type in bits 5-7. A darkness of 0 or less
        // uses 0x1F; otherwise only the low 5 bits are kept, so 10 stays 10 and 40 becomes 8.
        if (intValue <= 0) {
            intValue = 0x1F;
        } else {
            intValue = (intValue & 0x1F);
        }
        int labelCount = 0x00;

        //透明 = 0x00；黑标 = 0x40；定位 = 0x20；连续 = 0xE0
        if (operateHelper.getDdfGap() >= 0) {

            //使用间隙标签请求类型:定位 = 0x20
            intValue = intValue | 0x20;

        } else {

            // A non-negative gap value forces the positioning type 0x20 whatever the clearance
            // type is; only without it does the clearance type choose. Darkness 10 on black-mark
            // paper gives 0x0A | 0x40 = 0x4A.
            switch (operateHelper.getLabelClearanceType()) {
                case translucent:
                    //使用透明纸请求:　透明 = 0x00
                    break;
                case ddf:
                    //使用定位纸请求:　定位 = 0x20
                    intValue = intValue | 0x20;
                    break;
                case blackmark:
                    //使用黑标纸请求:　黑标 = 0x40
                    intValue = intValue | 0x40;
                    break;
                default:
                    //使用连续纸请求:　连续 = 0xE0
                    intValue = intValue | 0xE0;
                    break;
            }

        }
        byteArray1B[4] = (byte) (intValue & 0xFF);

        //设置切刀请求类型
        intValue = operateHelper.getLabelCutType();
        // Byte 5 packs the cutter mode in bits 0-2 (0x7 when the cut type is negative, otherwise
        // its low 3 bits) and the tear setting in bit 3; cut type 2 with tearing on gives 0x0A.
        labelCount = 0x00;
        if (intValue < 0) {
            //不设置切刀功能：0x7
            labelCount = labelCount | 0x7;
        } else {
            //设置切刀功能
            labelCount = labelCount | (intValue & 0x7);
        }
        //设置撕纸功能：8-开启、0-关闭
        intValue = operateHelper.getLabelSave() ? 8 : 0;
        labelCount = labelCount | (intValue & 0x8);
        byteArray1B[5] = (byte) (labelCount & 0xFF);

        //设置打印张数
        intValue = operateHelper.getPrintListCount() * operateHelper.getPrintCounts();
        // Bytes 6-7 carry the job total, labels times copies: 3 labels with 2 copies each give 6,
        // written 6, 0. Bytes 8-9 carry the copy being printed, which run() sets before the rows
        // are sent.
        byte[] intBytes = ixvodorPrinterByteHelper.HexString2Bytes(ixvodorPrinterByteHelper.Integer2HexString(intValue));
        if (operateHelper.getPrintListCount() * operateHelper.getPrintCounts() > 255) {
            byteArray1B[6] = intBytes[1];
            byteArray1B[7] = intBytes[0];
        } else {
            byteArray1B[6] = intBytes[0];
            byteArray1B[7] = 0x00;
        }
        //发送当前打印张数
        intValue = operateHelper.getCurrPrintNum();
        intBytes = ixvodorPrinterByteHelper.HexString2Bytes(ixvodorPrinterByteHelper.Integer2HexString(intValue));
        if (intValue > 255) {
            byteArray1B[8] = intBytes[1];
            byteArray1B[9] = intBytes[0];
        } else {
            byteArray1B[8] = intBytes[0];
            byteArray1B[9] = 0x00;
        }
        //标签图像传输方式
        byteArray1B[10] = 0x01;
        //标签起始位置
        intBytes = ixvodorPrinterByteHelper.HexString2Bytes(ixvodorPrinterByteHelper.Integer2HexString(labelPosition));
        // Start position and row height use the same two-byte rule as the length; the start is the
        // same for every row of a copy and is computed in run().
        if (labelPosition > 255) {
            byteArray1B[11] = intBytes[1];
            byteArray1B[12] = intBytes[0];
        } else {
            byteArray1B[11] = intBytes[0];
            byteArray1B[12] = 0x00;
        }
        //标签高度
        intBytes = ixvodorPrinterByteHelper.HexString2Bytes(ixvodorPrinterByteHelper.Integer2HexString(labelHeight));
        if (labelHeight > 255) {
            byteArray1B[13] = intBytes[1];
            byteArray1B[14] = intBytes[0];
        } else {
            byteArray1B[13] = intBytes[0];
            byteArray1B[14] = 0x00;
        }
        //标签索引 0-255
        byteArray1B[15] = (byte) (rowIndex & 0xFF);
        //固定为0
        byteArray1B[16] = 0x00;

        //写入标签图像
        int counters = 17;
        // Row image bytes fill from index 17 up to the checksum slot; byte 15 holds the low 8 bits
        // of the row index (run() sends them counting down to 0), byte 16 is fixed 0 and byte 10
        // is fixed 1.
        for (byte dataByte : printDataByteArray) {
            byteArray1B[counters] = dataByte;
            counters++;
        }

        //校验和
        byteArray1B[byteArray1B.length - 1] = operateHelper.getCheckNum(byteArray1B);

        //发送标签数据指令并返回打印机状态
        byteArray1B = operateHelper.sendMessage(byteArray1B, 0, true, 5000);

        return byteArray1B;

    }

    /**
     * 解析打印机返回字节数组
     * @param responseByteArray         打印机返回字节数组
     * @return 解析后的响应结果
     */
    private ResponseResult parsingResponseByteArray(byte[] responseByteArray) {

        // A new result starts as success with code 0, so short replies return code 0 and only full
        // status replies carry an error code.
        ResponseResult responseResult = new ResponseResult();

        if (responseByteArray == null || responseByteArray.length <= 0) {
            //打印机返回无应答
            responseResult.responseType = ResponseType.resnull;
            return responseResult;
        }

        // Replies under 36 bytes carry no status block. One of at least 6 bytes whose command byte
        // is 0x11 is treated like no reply; any other short reply asks the caller to send the same
        // frame again.
        if (responseByteArray.length < 36) {
            //无状态应答

            if (responseByteArray.length >= 6 && responseByteArray[3] == 0x11) {
                //按无应答处理
                responseResult.responseType = ResponseType.resnull;
                return responseResult;
            }

            //需重发
            responseResult.responseType = ResponseType.resend;
            return responseResult;
        }

        //解析打印机返回状态字节
        switch (responseByteArray[4] & 0x3F) {
            // The low 6 bits of byte 4 give the printer state. Each state becomes a client code;
            // 0x10 returns exit at once without reading further, and 0x11 to 0x3F become 35. State
            // 1 also gets a non-zero code (17), so unless a later bit decides otherwise it is
            // classified as error.
            case 0:
                //打印机处于空闲状态-正常
                responseResult.reError = 0;
                break;
            case 1:
                //打印机处于打印状态
                responseResult.reError = 17;
                break;
            case 2:
                //开盖异常
                responseResult.reError = 7;
                break;
            case 0x3:
                //无色带异常
                responseResult.reError = 15;
                break;
            case 0x4:
                //缺纸异常
                responseResult.reError = 19;
                break;
            case 0x5:
                //割刀异常
                responseResult.reError = 20;
                break;
            case 0x6:
                //打印头电阻异常
                responseResult.reError = 40;
                break;
            case 0x7:
                //打印头温度异常
                responseResult.reError = 21;
                break;
            case 0x8:
                //Flash读取异常
                responseResult.reError = 29;
                break;
            case 0x9:
                //Rfid读写异常
                responseResult.reError = 24;
                break;
            case 0xA:
                //Rfid擦写异常
                responseResult.reError = 22;
                break;
            case 0xB:
                //标签取出异常
                responseResult.reError = 12;
                break;
            case 0xC:
                //标签空间不足
                responseResult.reError = 27;
                break;
            case 0xD:
                //参数存储异常
                responseResult.reError = 37;
                break;
            case 0xE:
                //黑标模块
                responseResult.reError = 38;
                break;
            case 0xF:
                //间隙模块异常
                responseResult.reError = 39;
                break;
            case 0x10:
                //程序退出
                responseResult.responseType = ResponseType.exit;
                return responseResult;
            default:
                //模块检测异常
                responseResult.reError = 35;
                break;
        }

        //设备状态代码：1表示暂停，3表示完成打印
        int deviceFlag = (responseByteArray[35] & 0xFF) >> 5;
        // The device flag is the top 3 bits of byte 35: 0x20 gives 1 and 0x60 gives 3. Pause is
        // returned only when no error code was set, while flag 3 returns exit even with an error,
        // before the buffer and resend bits are read.
        if (deviceFlag == 1 && responseResult.reError == 0) {
            //系统暂停
            responseResult.responseType = ResponseType.pause;
            return responseResult;
        } else if (deviceFlag == 3) {
            //完成打印
            responseResult.responseType = ResponseType.exit;
            return responseResult;
        }

        //1:缓存已满，需等待
        int mCacheState = (responseByteArray[4] & 0x80) >> 7;
        // Bit 7 of byte 4 is checked before bit 6, so a reply with both set is wait. The error
        // code stays in the result: byte 4 = 0x84 gives wait with code 19.
        if (mCacheState == 1) {
            //打印机缓存已满，需等待
            responseResult.responseType = ResponseType.wait;
            return responseResult;
        }

        //1:未接收到数据，需重发
        int mReDataState = (responseByteArray[4] & 0x40) >> 6;
        // Bit 6 asks for the last frame again; byte 4 = 0x44 gives resend with code 19.
        if (mReDataState == 1) {
            //需重发
            responseResult.responseType = ResponseType.resend;
            return responseResult;
        }

        // Only now does a non-zero code become error, so precedence runs exit and pause, then
        // wait, resend, error and finally success.
        if (responseResult.reError != 0) {
            //打印机错误
            responseResult.responseType = ResponseType.error;
            return responseResult;
        }

        //打印状态正常
        responseResult.responseType = ResponseType.success;
        return responseResult;
    }

    @Override
    public void run() {

        // Any exception in the job is caught at the bottom and reported as callback 2; every other
        // end of the job returns early after its own callback.
        try {

            //检查打印机是否已连接
            int tryCount = 0;
            // Waits about a second for the connection: tryCount 0 to 9 each sleep 100 ms, and a
            // pass with tryCount 10 reports 23 if still not connected. A stop request during the
            // wait reports 777 instead.
            while (!operateHelper.isConnected() && tryCount <= 10) {
                //程序请求取消打印操作
                if (operateHelper.isStopPrintThread()) {
                    //---------程序请求取消打印操作---------
                    System.out.println("程序请求取消打印操作！");
                    operateHelper.callbackPrinterOperateInterface(777);
                    return;
                }
                if (tryCount >= 10) {
                    //---------打印机连接异常---------
                    System.out.println("打印机连接异常！");
                    operateHelper.callbackPrinterOperateInterface(23);
                    return;
                }
                tryCount++;
                try {
                    Thread.sleep(100);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            //检查打印机连接状态
            while (operateHelper.isCheckingConnection()) {
                //打印机连接中，请等待检查结果
                //程序请求取消打印操作
                if (operateHelper.isStopPrintThread()) {
                    //---------程序请求取消打印操作---------
                    System.out.println("程序请求取消打印操作！");
                    operateHelper.callbackPrinterOperateInterface(777);
                    return;
                }
                try {
                    // This wait has no counter; it ends when the helper stops checking the
                    // connection or a stop is requested.
                    Thread.sleep(10);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            //---------打印机串口被占用---------
            if (operateHelper.isSerialWorking()) {
                // A busy serial port ends the job with 41 before any frame is sent.
                System.out.println("打印机串口被占用！");
                operateHelper.callbackPrinterOperateInterface(41);
                return;
            }

            //检查数据线程是否已生成待打印的点阵数据
            while (operateHelper.getDotArrayThreadClass().getPrintWaitCount() <= 0) {
                //请等待点阵数据生成完成
                //程序请求取消打印操作
                if (operateHelper.isStopPrintThread()) {
                    //---------程序请求取消打印操作---------
                    System.out.println("程序请求取消打印操作！");
                    operateHelper.callbackPrinterOperateInterface(777);
                    return;
                }

                //显示异步等待标题与内容
                ixvodorPrinterAsyncProgress.showTitle = operateHelper.showAsyncProcessTitle(ixvodorPrinterOperateHelper.AsyncProcessTitle.waiting);
                // While the dot-array thread has queued no label, the progress dialog shows the
                // waiting text and this thread polls every 5 ms.
                ixvodorPrinterAsyncProgress.showMessage = operateHelper.showAsyncProcessMessage(ixvodorPrinterOperateHelper.AsyncProcessMessage.waiting);

                try {
                    Thread.sleep(5);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            // 发送恢复打印状态命令
            while (responseType == ResponseType.resend) {
                //程序请求取消打印操作
                if (operateHelper.isStopPrintThread()) {
                    //---------程序请求取消打印操作---------
                    System.out.println("程序请求取消打印操作！");
                    operateHelper.callbackPrinterOperateInterface(777);
                    return;
                }

                //发送恢复打印机打印状态
                responseType = this.parsingResponseByteArray(this.operateShakeHand(PrintTaskState.restore)).responseType;
            }

            //取消隐藏按钮属性检查
            if(!operateHelper.isHiddenPrintButton()){
                //根据打印状态，判断是否显示按钮
                ixvodorPrinterAsyncProgress.refreshProgressButton(operateHelper.isPausePrintThread());
            }

            //实时状态：外层循环，打印内容列表
            for (int listIndex = 0; listIndex < operateHelper.getPrintListCount(); listIndex++) {
                //内层循环，打印份数循环，当前打印内容的打印份数
                for (int counterIndex = 1; counterIndex <= operateHelper.getPrintCounts(); counterIndex++) {

                    //请求打印机状态：操作程序循环请求操作功能
                    operateShakeHandCommand();

                    //---------打印机请求取消打印操作---------
                    if (responseType == ResponseType.exit || responseType == ResponseType.resnull) {
                        // Labels are looped outside and copies inside, with counterIndex from 1.
                        // operateShakeHandCommand, called just before, returns only with success,
                        // exit or resnull, or once a stop is requested; exit or resnull here end
                        // the job with -1 and no cancel frame.
                        if (responseType == ResponseType.resnull) {
                            System.out.println("打印机无应答！");
                        } else {
                            System.out.println("打印机请求取消打印操作！");
                        }
                        //打印机返回取消打印
                        operateHelper.callbackPrinterOperateInterface(-1);
                        return;
                    }

                    //程序请求取消打印操作
                    if (operateHelper.isStopPrintThread()) {
                        //---------程序请求取消打印操作---------
                        System.out.println("程序请求取消打印操作！");
                        //检查当前打印份数与总打印份数
                        if (operateHelper.getSendPrintNum() > 0) {
                            //发送取消打印标签指令
                            operateCancelCommand();
                        }
                        // A cancel frame goes out only when getSendPrintNum is positive, that is
                        // after at least one copy finished sending; the client gets 777 either
                        // way.
                        operateHelper.callbackPrinterOperateInterface(777);
                        return;
                    }

                    //重置打印机状态为重发指令
                    responseType = ResponseType.resend;

                    //设置当前打印份数
                    operateHelper.setCurrPrintNum(operateHelper.getPrintCounts() * listIndex + counterIndex);

                    //获取当前打印份数与总打印份数之差
                    int diffCount = (operateHelper.getPrintListCount() * operateHelper.getPrintCounts()) - operateHelper.getCurrPrintNum();
                    // currPrintNum is copies × listIndex + counterIndex: with 2 labels of 2
                    // copies, listIndex 1 and counterIndex 2 give 4, and 2 × 2 − 4 = 0 marks the
                    // last copy, where the progress button is hidden unless a pause is active.
                    if (diffCount <= 0) {
                        //当前打印份数=总打印份数
                        //检查当前打印机是否有暂停请求操作
                        if(!operateHelper.isPrinterAutoPause() && !operateHelper.isPausePrintThread()){
                            ixvodorPrinterAsyncProgress.hiddenProgressButton();
                        }
                    }

                    //等待点阵数据生成线程提供待打印数据
                    while (operateHelper.getDotArrayThreadClass().getPrintWaitCount() == 0 || operateHelper.getDotArrayThreadClass().getCurrDotByteArrayList().size() == 0) {
                        //---------程序请求取消打印操作---------
                        if (operateHelper.isStopPrintThread()) {
                            // Second wait, for this copy's dot data: the queue count must be
                            // non-zero and the dot list not empty. A stop gives 777 and a
                            // dot-array thread that is no longer running gives -1, both after a
                            // cancel frame when a copy was already sent.
                            System.out.println("程序请求取消打印操作！");
                            if (operateHelper.getSendPrintNum() > 0) {
                                //发送取消打印标签指令
                                operateCancelCommand();
                            }
                            operateHelper.callbackPrinterOperateInterface(777);
                            return;
                        }

                        if(!operateHelper.getDotArrayThreadClass().isDotArrayThreadRunning()){
                            //---------点阵线程已终止，异常退出---------
                            System.out.println("点阵生成线程已终止，异常退出！");
                            if (operateHelper.getSendPrintNum() > 0) {
                                //发送取消打印标签指令
                                operateCancelCommand();
                            }
                            operateHelper.callbackPrinterOperateInterface(-1);
                            return;
                        }

                        //显示异步等待标题与内容
                        ixvodorPrinterAsyncProgress.showTitle = operateHelper.showAsyncProcessTitle(ixvodorPrinterOperateHelper.AsyncProcessTitle.waiting);
                        ixvodorPrinterAsyncProgress.showMessage = operateHelper.showAsyncProcessMessage(ixvodorPrinterOperateHelper.AsyncProcessMessage.waiting);

                        try {
                            Thread.sleep(5);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }

                    //解析当前队列打印点阵数据数量
                    boolean isChecking = false;
                    //检查RFID功能
                    if (operateHelper.isRFIDPrinter()) {
                        //检查编码数据集合与打印点阵是否同时完成生成
                        if (operateHelper.getDotArrayThreadClass().getRfidStringList().size() == 0 && operateHelper.getDotArrayThreadClass().getCurrDotByteArrayList().size() == 0) {
                            //未完成点阵与编码数据生成
                            isChecking = false;
                        } else {
                            //完成点阵与编码数据生成
                            isChecking = true;
                        }
                    } else {
                        // For RFID printers a queued code alone counts as content; for other
                        // printers the dot list must be non-empty. Without content the job ends
                        // with 14.
                        if (operateHelper.getDotArrayThreadClass().getCurrDotByteArrayList().size() == 0) {
                            //未完成点阵与编码数据生成
                            isChecking = false;
                        } else {
                            //完成点阵与编码数据生成
                            isChecking = true;
                        }
                    }

                    if (!isChecking) {
                        //---------无打印内容---------
                        System.out.println("无打印内容！");
                        if (operateHelper.getSendPrintNum() > 0) {
                            //发送取消打印标签指令
                            operateCancelCommand();
                        }
                        operateHelper.callbackPrinterOperateInterface(14);
                        return;
                    }

                    System.out.println("======打印第" + operateHelper.getCurrPrintNum() + "张，开始======");
                    if(operateHelper.isPausePrintThread()){
                        ixvodorPrinterAsyncProgress.showTitle = operateHelper.showAsyncProcessTitle(ixvodorPrinterOperateHelper.AsyncProcessTitle.pausing);
                        //如果属于暂停打印，显示：正在打印
                        ixvodorPrinterAsyncProgress.showMessage = operateHelper.showAsyncProcessMessage(ixvodorPrinterOperateHelper.AsyncProcessMessage.printed);

                    }else{
                        ixvodorPrinterAsyncProgress.showTitle = operateHelper.showAsyncProcessTitle(ixvodorPrinterOperateHelper.AsyncProcessTitle.printing);
                        ixvodorPrinterAsyncProgress.showMessage = operateHelper.showAsyncProcessMessage(ixvodorPrinterOperateHelper.AsyncProcessMessage.preprint);
                    }

                    //发送RFID编码指令
                    String rfidCodeValue = "";
                    // The head of each queue belongs to the current label; heads are removed only
                    // after all copies of that label, so every copy writes the same RFID code
                    // again.
                    if (operateHelper.getDotArrayThreadClass().getRfidStringList().size() > 0) {
                        rfidCodeValue = operateHelper.getDotArrayThreadClass().getRfidStringList().get(0);
                    }

                    // An empty code skips the RFID write; the location defaults to EPC and the
                    // byte type to single byte when their queues are empty.
                    if (!rfidCodeValue.equals("")) {

                        //获取RFID编码存储区域
                        ixvodorPrinterOperateAPI.RFIDStorageLocation rFIDStorageLocation = ixvodorPrinterOperateAPI.RFIDStorageLocation.epc;
                        if (operateHelper.getDotArrayThreadClass().getRfidStorageLocationList().size() > 0) {
                            rFIDStorageLocation = operateHelper.getDotArrayThreadClass().getRfidStorageLocationList().get(0);
                        }

                        ixvodorPrinterOperateAPI.RFIDStorageByteType rFIDStorageByteType = ixvodorPrinterOperateAPI.RFIDStorageByteType.single_byte;
                        if (operateHelper.getDotArrayThreadClass().getRfidStorageByteTypeList().size() > 0) {
                            rFIDStorageByteType = operateHelper.getDotArrayThreadClass().getRfidStorageByteTypeList().get(0);
                        }

                        //检查双字节类型编码规则
                        if (rFIDStorageByteType == ixvodorPrinterOperateAPI.RFIDStorageByteType.double_byte) {
                            boolean isPass = true;
                            if (isPass) {
                                // Double-byte codes must be hex digits only; anything else ends
                                // the job with 42, after a cancel frame if a copy was already
                                // sent.
                                if (!rfidCodeValue.matches("^[A-Fa-f0-9]+$")) {
                                    isPass = false;
                                }
                            }
                            if (!isPass) {
                                System.out.println("RFID内容（" + rfidCodeValue + "），不符合双字节类型存储规则！");
                                if (operateHelper.getSendPrintNum() > 0) {
                                    //发送取消打印标签指令
                                    operateCancelCommand();
                                }
                                operateHelper.callbackPrinterOperateInterface(42);
                                return;
                            }

                            //长度为单数时
                            if ((rfidCodeValue.length() % 2) > 0) {
                                // Odd lengths get a trailing '0' so every character has a partner:
                                // "ABC" becomes "ABC0", read as the pairs AB and C0.
                                rfidCodeValue = rfidCodeValue + "0";
                            }
                        }

                        //编码数据
                        byte[] rfidCodeByteArray = null;
                        if (rFIDStorageByteType == ixvodorPrinterOperateAPI.RFIDStorageByteType.double_byte) {
                            //双字节类型-十六进制字符串转换成字节数组
                            rfidCodeByteArray = new byte[rfidCodeValue.length() / 2];
                            char lowerCaseChar1;
                            char lowerCaseChar2;
                            // Each pair of characters becomes one byte through the helper, so a
                            // string of length n gives n/2 bytes.
                            for (int i = 0; i < rfidCodeValue.length(); i = i + 2) {
                                lowerCaseChar1 = rfidCodeValue.charAt(i);
                                lowerCaseChar2 = rfidCodeValue.charAt(i + 1);
                                rfidCodeByteArray[i / 2] = ixvodorPrinterByteHelper.HexStringUnite2Bytes(lowerCaseChar1, lowerCaseChar2);
                            }
                        } else {
                            //单字节类型-字符串转换成字节数组
                            String hexStr = ixvodorPrinterByteHelper.toHexString(rfidCodeValue);
                            // Single-byte codes go through the helper's hex text, cut to its first
                            // 256 characters; an empty result leaves the array null and no RFID
                            // frame is sent.
                            if (!hexStr.isEmpty()) {
                                if (hexStr.length() > 256) {
                                    hexStr = hexStr.substring(0, 256);
                                }
                                rfidCodeByteArray = ixvodorPrinterByteHelper.HexString2Bytes(hexStr);
                            }
                        }

                        if (rfidCodeByteArray != null) {

                            ArrayList<byte[]> rfidList = new ArrayList<byte[]>();
                            rfidList.add(rfidCodeByteArray);

                            // The RFID frame is resent while the reply is resend. No reply or an
                            // error steps counterIndex back and continues, so the same copy
                            // restarts with a status handshake and the RFID write; other replies
                            // go on to the rows.
                            responseType = ResponseType.resend;
                            while (responseType == ResponseType.resend) {
                                //发送RFID编码
                                responseType = this.parsingResponseByteArray(this.operate1ACommand(rfidList, rFIDStorageLocation)).responseType;
                            }
                            //---------打印机无返回---------
                            if (responseType == ResponseType.resnull || responseType == ResponseType.error) {
                                //打印失败，返回上一份打印
                                counterIndex = counterIndex - 1;
                                //重新打印当前份
                                continue;
                            }

                            responseType = ResponseType.resend;
                        }

                    }

                    //获取待打印点阵数据
                    ArrayList<ixvodorPrinterByteArrayHelper> currDotArrayList = operateHelper.getDotArrayThreadClass().getCurrDotByteArrayList().get(0);

                    //内层循环-解析待打印点阵-不同列表指向标签分行的点阵数据
                    if (currDotArrayList != null && currDotArrayList.size() > 0) {

                        //标签纵向比例
                        float verticalScale = CreateTP60DotArray.verticalScale;
                        //标签起始位置
                        int startIndex = 0;
                        // Print start comes from this label's rectangle: element 1 for directions
                        // 0 and 2, element 0 otherwise, scaled by the vertical scale and passed
                        // through MathFloat; a value of 100 with scale 2 gives 200 before that
                        // call.
                        if (operateHelper.getPrintDirect() == 0 || operateHelper.getPrintDirect() == 2) {
                            startIndex = ixvodorPrinterManager.getInstance().MathFloat((operateHelper.getDotArrayThreadClass().getLabelRectangleList().get(listIndex))[1] * verticalScale);
                        } else {
                            startIndex = ixvodorPrinterManager.getInstance().MathFloat((operateHelper.getDotArrayThreadClass().getLabelRectangleList().get(listIndex))[0] * verticalScale);
                        }

                        //标记符
                        boolean isExit = false;

                        //逐行发送标签点阵
                        for (int rowIndex = 0; rowIndex < currDotArrayList.size(); rowIndex++) {
                            //发送打印标签指令
                            ixvodorPrinterByteArrayHelper ixvodorPrinterByteArrayHelper = currDotArrayList.get(rowIndex);
                            //索引
                            int cellIndex = currDotArrayList.size() - rowIndex - 1;
                            //发送打印标签
                            responseType = ResponseType.resend;
                            // Rows go out in list order but are numbered downward, so with 3 rows
                            // the frames carry 2, 1 and 0. Each row is resent while the reply asks
                            // for it, and a stop request seen during those retries ends the job
                            // with 777.
                            while (responseType == ResponseType.resend) {
                                //发送标签行点阵数据
                                responseType = this.parsingResponseByteArray(this.operate1BCommand(ixvodorPrinterByteArrayHelper.getByteArray(), cellIndex, ixvodorPrinterByteArrayHelper.getHeight(), startIndex)).responseType;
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
                            // A full buffer is waited out with status handshakes; resend replies
                            // are kept as wait so this loop goes on instead of the row being sent
                            // again, and any other reply ends the wait and is handled below.
                            while (responseType == ResponseType.wait) {
                                //查询打印机状态，直到缓存可用
                                responseType = this.parsingResponseByteArray(this.operateShakeHand(PrintTaskState.search)).responseType;
                                if (responseType == ResponseType.resend) {
                                    responseType = ResponseType.wait;
                                }
                            }
                            // Exit does not stop the remaining rows of this copy; it is remembered
                            // and checked once the copy is counted.
                            if (responseType == ResponseType.exit) {
                                isExit = true;
                            }
                            //---------打印机无返回---------
                            if (responseType == ResponseType.resnull || responseType == ResponseType.error) {
                                //打印失败，返回上一份打印
                                counterIndex = counterIndex - 1;
                                //结束本地循环
                                break;
                            }

                            responseType = ResponseType.resend;
                        }

                        // After a break for no reply or error, counterIndex was already stepped
                        // back, so continue repeats the same copy from its status handshake.
                        if (responseType == ResponseType.resnull || responseType == ResponseType.error) {
                            continue;
                        }

                        // sendPrintNum counts copies fully sent, using the same formula as
                        // currPrintNum; callback 999 follows each one.
                        operateHelper.setSendPrintNum(operateHelper.getPrintCounts() * listIndex + counterIndex);
                        System.out.println("======打印第" + operateHelper.getSendPrintNum() + "张，结束======");
                        operateHelper.callbackPrinterOperateInterface(999);

                        //检查打印机返回状态为退出操作
                        if (isExit && operateHelper.getSendPrintNum() < (operateHelper.getPrintListCount() * operateHelper.getPrintCounts())) {
                            //---------打印机请求取消打印操作---------
                            System.out.println("打印机请求取消打印操作！");
                            // An exit before the job total ends the job with -1; when the copy
                            // just sent was the last one, the exit is ignored and the loops finish
                            // normally.
                            operateCancelCommand();
                            //打印机返回取消打印
                            operateHelper.callbackPrinterOperateInterface(-1);
                            return;
                        }
                    }

                }

                //清除打印点阵数据
                if (operateHelper.getDotArrayThreadClass().getCurrDotByteArrayList().size() > 0) {
                    // After all copies of a label, the heads of the dot, RFID code, byte type and
                    // location queues are removed and the queue count drops by one, so the next
                    // label reads index 0 again.
                    operateHelper.getDotArrayThreadClass().getCurrDotByteArrayList().remove(0);
                }
                //清除RFID编码数据
                if (operateHelper.getDotArrayThreadClass().getRfidStringList().size() > 0) {
                    operateHelper.getDotArrayThreadClass().getRfidStringList().remove(0);
                }
                if (operateHelper.getDotArrayThreadClass().getRfidStorageByteTypeList().size() > 0) {
                    operateHelper.getDotArrayThreadClass().getRfidStorageByteTypeList().remove(0);
                }
                if (operateHelper.getDotArrayThreadClass().getRfidStorageLocationList().size() > 0) {
                    operateHelper.getDotArrayThreadClass().getRfidStorageLocationList().remove(0);
                }
                //设置当前打印数量
                operateHelper.getDotArrayThreadClass().setPrintWaitCount((operateHelper.getDotArrayThreadClass().getPrintWaitCount() - 1));
            }

            // Code 0 is reported only when every label and copy completed without an early return.
            operateHelper.callbackPrinterOperateInterface(0);
            System.out.println("打印操作完成！");

        } catch (Exception ex) {
            System.out.println("发送打印操作指令异常，原因：" + ex.getMessage());
            operateHelper.callbackPrinterOperateInterface(2);
        }

    }

}
