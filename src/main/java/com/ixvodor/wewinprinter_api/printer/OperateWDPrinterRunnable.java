/*
 * Drives one print job on a label printer from a worker thread. It first waits for the connection
 * and for dot-array data made by another thread. Then, for each label and each copy, it sends an
 * optional RFID write frame (0x1A) and one or more dot-block frames (0x1B), with 6-byte status
 * handshakes between steps. Every frame goes through the helper's sendMessage, and
 * parsingResponseByteArray turns each reply into a ResponseType plus an error code. The
 * responseType field is shared by run and operateShakeHandCommand, and its values steer retries,
 * waiting and early exit. Pause and stop requests are read as flags on the helper, and each
 * outcome goes back through callbackPrinterOperateInterface with the int codes at the end of the
 * class.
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

class OperateWDPrinterRunnable implements Runnable {

    /**
     * Holds connection state, job settings, the pause/stop flags and the dot-array producer; every
     * read of these goes through this helper rather than a local copy.
     */
    private ixvodorPrinterOperateHelper operateHelper;

    public OperateWDPrinterRunnable(ixvodorPrinterOperateHelper helper){
        this.operateHelper = helper;
    }

    /**
     * Each state picks the code placed in byte 4 of the handshake frame: search 0x00, pause 0x01,
     * restore 0x02, cancel 0x03.
     */
    private enum PrintTaskState{
        search,
        pause,
        restore,
        cancel
    }

    /**
     * Outcomes of parsingResponseByteArray. resend asks for the same frame again, wait means the
     * printer still reports itself busy, exit ends the job, resnull marks a missing or status-only
     * reply, and error, pause and success come from the status bytes.
     */
    private enum ResponseType{
        wait,
        error,
        pause,
        resend,
        exit,
        success,
        resnull
    }

    /**
     * Shared between run and operateShakeHandCommand. A new instance starts at resend, so run's
     * restore loop sends at least once; run sets it back to resend before each frame it sends in a
     * retry loop.
     */
    private ResponseType responseType = ResponseType.resend;

    /**
     * Set when the program itself sent a pause command, and cleared when it sends restore.
     */
    private boolean programPauseSent = false;

    /**
     * Pairs the reply type with the decoded printer error. The error is filled in even when the
     * type is pause, wait or resend, so callers can track errors whatever the type.
     */
    private class ResponseResult{
        private ResponseType responseType = ResponseType.success;
        private int reError = Error_None;
    }

    /**
     * 生成握手指令数组（用于查询状态、暂停打印、恢复打印、取消打印）
     * @return byte[]
     */
    private byte[] operateShakeHand(PrintTaskState state){
        // Frame layout: 0x66 header, total length 6 in byte 1 with a zero high byte in byte 2,
        // 0x10 command byte, state code in byte 4, checksum in the last byte.
        byte[] bytes = new byte[6];
        bytes[0] = (byte)0x66;
        bytes[1] = (byte)0x06;
        bytes[2] = (byte)0x00;
        bytes[3] = (byte)0x10;

        switch (state){
            case search:
                bytes[4] = (byte)0x00;
                break;
            case pause:
                bytes[4] = (byte)0x01;
                break;
            case restore:
                bytes[4] = (byte)0x02;
                break;
            case cancel:
                bytes[4] = (byte)0x03;
                break;
        }


        // The checksum is set last because getCheckNum receives the whole array, whose final byte
        // is still zero at this point.
        bytes[bytes.length-1] = operateHelper.getCheckNum(bytes);

        // The reply is returned unparsed; a null or empty reply is classed as resnull by
        // parsingResponseByteArray.
        return operateHelper.sendMessage(bytes,0,true,5000);
    }

    /**
     * Polls printer status with search handshakes until the reply is success, exit or resnull, or
     * a stop is requested. Before each poll it sends pause or restore when the program's pause
     * flag and the helper's auto-pause flag disagree. It keeps auto-pause in step with the
     * replies, calls back AutoPause, AutoRestore and error codes, and leaves the final type in the
     * responseType field for run.
     */
    private
    void operateShakeHandCommand(){
        //打印机请求退出时，不再进行握手
        if (responseType == ResponseType.exit){
            // An exit already recorded means the printer is ending the job, so no handshake is
            // sent and run still sees exit.
            return;
        }

        // Last error reported during this call. Because it starts at Error_None, the first
        // non-zero error seen in each call reaches the callback.
        int reError = Error_None;

        // A missing reply from an earlier step gets another round of polling instead of ending the
        // job at once.
        if (responseType == ResponseType.resnull){
            responseType = ResponseType.resend;
        }

        // success, exit and resnull leave the loop. The loop has no sleep, so each pass sends a
        // new handshake straight away.
        while(responseType == ResponseType.resend || responseType == ResponseType.pause
                || responseType == ResponseType.error || responseType == ResponseType.wait){

            // A stop request leaves responseType as it is; run then checks isStopPrintThread
            // itself.
            if (operateHelper.isStopPrintThread()){
                break;
            }

            //程序请求暂停时，发送暂停指令
            if (operateHelper.isPausePrintThread() && !operateHelper.isPrinterAutoPause()){
                System.out.println("程序请求暂停打印操作！");
                // Setting auto-pause first stops this branch from firing again on later passes
                // while the program stays paused.
                operateHelper.setPrinterAutoPause(true);
                programPauseSent = true;
                responseType = ResponseType.resend;
                // Repeats the pause frame until the reply is anything but resend; that reply then
                // decides whether the outer loop continues.
                while(responseType == ResponseType.resend){
                    byte[] bytes = operateShakeHand(PrintTaskState.pause);
                    responseType = parsingResponseByteArray(bytes).responseType;
                }
            }

            //程序请求恢复时，发送恢复指令
            if (!operateHelper.isPausePrintThread() && operateHelper.isPrinterAutoPause()
                    ){
                System.out.println("程序请求恢复打印操作！");
                // Clearing auto-pause first stops this branch from repeating; the restore frame is
                // resent while the reply is resend.
                operateHelper.setPrinterAutoPause(false);
                responseType = ResponseType.resend;
                while(responseType == ResponseType.resend){
                    byte[] bytes = operateShakeHand(PrintTaskState.restore);
                    responseType = parsingResponseByteArray(bytes).responseType;
                }
                // Cleared so that an error still present after the program resumes is reported again.
                if (programPauseSent){
                    reError = Error_None;
                }
                programPauseSent = false;
            }

            // The status query runs on every pass after any pause or restore, so its reply
            // reflects the printer after that command.
            byte[] bytes = operateShakeHand(PrintTaskState.search);

            ResponseResult responseResult = parsingResponseByteArray(bytes);
            responseType = responseResult.responseType;

            // With auto-pause set and the program not paused, the next pass sends a restore frame
            // before querying again.
            if(responseType == ResponseType.error){
                operateHelper.setPrinterAutoPause(true);
            }

            //打印机响应为暂停时，回调错误信息
            if(responseType == ResponseType.pause){
                // AutoPause is called back only when neither the program's pause flag nor
                // auto-pause is already set; setting the flag below suppresses it on later pause
                // replies.
                if (!operateHelper.isPausePrintThread() && !operateHelper.isPrinterAutoPause()){
                    System.out.println("打印机请求暂停打印操作！");
                    operateHelper.callbackPrinterOperateInterface(Error_Printer_AutoPause);
                }
                operateHelper.setPrinterAutoPause(true);
            }

            if (responseType == ResponseType.success){
                // AutoRestore is called back only while the program's pause flag and the
                // auto-pause flag are both set.
                if (operateHelper.isPausePrintThread() && operateHelper.isPrinterAutoPause()){
                    System.out.println("打印机请求恢复打印操作！");
                    operateHelper.callbackPrinterOperateInterface(Error_Printer_AutoRestore);
                }
                operateHelper.setPrinterAutoPause(false);
                // Forgetting the error on success means the same error, if it comes back, is
                // reported again.
                reError = Error_None;
            }

            // An error is reported only when it differs from the last one remembered. Ten polls in
            // a row answering 'no label' give one callback, while a change back to Error_None is
            // stored without a callback.
            if (reError != responseResult.reError){
                reError = responseResult.reError;
                if (reError != Error_None){
                    operateHelper.callbackPrinterOperateInterface(reError);
                }
            }
        }
    }

    /**
     * Sends cancel frames only while the helper reports that stopping is in progress, and repeats
     * them until the reply is not resend. The local responseType shadows the field, so run's
     * shared state is left untouched.
     */
    private
    void operateCancelCommand(){
        if (!operateHelper.isStoppingPrintThread()){
            return;
        }

        ResponseType responseType = ResponseType.resend;

        while(responseType == ResponseType.resend){
            byte[] bytes = operateShakeHand(PrintTaskState.cancel);

            ResponseResult responseResult = parsingResponseByteArray(bytes);

            responseType = responseResult.responseType;
        }
    }

    /**
     * 生成RFID写指令数组（0x1A）
     * @return byte[]
     */
    private byte[] operate1ACommand(ArrayList<byte[]> list, ixvodorPrinterOperateAPI.RFIDStorageLocation location){
        // Size starts at the four header bytes plus the checksum and grows by each record. One
        // 4-byte payload makes a 6-byte record and an 11-byte frame: 0x66, 0x0B, 0x00, 0x1A,
        // location, 0x04, four data bytes, checksum.
        int size = 5;//单个0x1A指令的总长度（0x66,长度低位,长度高位,0x1A,校验位）

        //添加0x1A所有RFID内容集合
        ArrayList<byte[]> rfidByteArrayList = new ArrayList<>();

        for (byte[] bytes: list){
            //RECORD的存储区字节与长度字节
            int type_length = 1 + 1;
            int record_length = bytes.length + type_length;
            size += record_length;

            byte[] byteArray = new byte[record_length];

            // Storage location code: reserved 0x00, epc 0x01, tid 0x02, any other location 0x03.
            byteArray[0] = (byte) (location == ixvodorPrinterOperateAPI.RFIDStorageLocation.reserved ? 0x00 : (location == ixvodorPrinterOperateAPI.RFIDStorageLocation.epc ? 0x01 : (location == ixvodorPrinterOperateAPI.RFIDStorageLocation.tid ? 0x02 : 0x03)));

            //RECORD长度
            byteArray[1] = (byte)(bytes.length & 0xff);

            // Payload bytes follow the location byte and the length byte.
            int index = 2;
            for(byte b : bytes){
                byteArray[index++] = b;
            }

            rfidByteArrayList.add(byteArray);
        }

        byte[] array = new byte[size];

        array[0] = (byte)0x66;
        // Length is stored low byte first. Above 0xff, the helper's two bytes are swapped into
        // positions 1 and 2; otherwise its single byte goes to position 1 and position 2 is zero.
        byte[] bts = ixvodorPrinterByteHelper.HexString2Bytes(ixvodorPrinterByteHelper.Integer2HexString(size));
        if (size > 0xff){
            array[1] = bts[1];
            array[2] = bts[0];
        }else{
            array[1] = bts[0];
            array[2] = 0x00;
        }
        array[3] = (byte)0x1A;


        // Records are copied back to back from byte 4, ending right before the checksum slot.
        int index = 4;
        for(byte[] bytes: rfidByteArrayList){
            for(byte b: bytes){
                array[index++] = b;
            }
        }

        array[array.length-1] = operateHelper.getCheckNum(array);

        // Sent with the two-argument sendMessage, unlike the handshake and dot frames; the caller
        // parses the reply.
        return operateHelper.sendMessage(array,0);
    }

    /**
     * 生成打印点阵指令数组（0x1B）
     * @return byte[]
     */
    private byte[] operate1BCommand(byte[] bytes, int groupIndex, int length, int xOffset){
        // Seventeen header bytes (0 to 16) plus the checksum wrap the dot data. A 100-byte block
        // gives size 118 (0x76), so byte 1 is 0x76 and byte 2 is 0x00.
        int size = bytes.length + 17 + 1;

        byte[] array = new byte[size];
        array[0] = (byte)0x66;
        byte[] bts = ixvodorPrinterByteHelper.HexString2Bytes(ixvodorPrinterByteHelper.Integer2HexString(size));
        if (size > 0xff){
            array[1] = bts[1];
            array[2] = bts[0];
        }else{
            array[1] = bts[0];
            array[2] = 0x00;
        }
        array[3] = (byte)0x1B;

        int operator = operateHelper.getDarkness();
        // Byte 4 packs darkness into bits 0-4 (0x1F when darkness is zero or negative) and the
        // motor state into bits 5-7. Darkness 10 with black-mark clearance and a negative DDF gap
        // gives 0x0A | (2 << 5) = 0x4A.
        operator = operator > 0 ? operator & 0x1F : 0x1F;
        // A DDF gap of zero or more forces state 1; otherwise translucent gives 0, blackmark 2,
        // ddf 1 and any other type 7.
        int motorState = operateHelper.getDdfGap() >= 0 ? 1 : (operateHelper.getLabelClearanceType() == ixvodorPrinterOperateAPI.LableClearanceType.translucent ? 0 : (operateHelper.getLabelClearanceType() == ixvodorPrinterOperateAPI.LableClearanceType.blackmark ? 2 : (operateHelper.getLabelClearanceType() == ixvodorPrinterOperateAPI.LableClearanceType.ddf ? 1 : 7)));
        operator = operator | ((motorState << 5) & 0xE0);//有效位3个bit，左边字节5bit置零
        array[4] = (byte)(operator & 0xff);

        operator = operateHelper.getLabelCutType();
        // Byte 5 packs the cut type into bits 0-2 (0x07 when negative) and the label-save flag
        // into bit 3; cut type 2 with saving on gives 0x0A.
        operator = operator >= 0 ? operator & 0x07 : 0x07;
        int cut = operateHelper.getLabelSave() ? 1 : 0;
        operator = operator | ((cut << 3) & 0x08);//有效位1个bit，左边字节7bit置零
        array[5] = (byte)(operator & 0xff);

        // Bytes 6-7 hold the total page count, labels times copies, low byte first; 4 labels with
        // 3 copies each give 12.
        bts = ixvodorPrinterByteHelper.HexString2Bytes(ixvodorPrinterByteHelper.Integer2HexString(operateHelper.getPrintListCount() * operateHelper.getPrintCounts()));
        if (operateHelper.getPrintListCount() * operateHelper.getPrintCounts() > 0xff){
            array[6] = bts[1];
            array[7] = bts[0];
        }else{
            array[6] = bts[0];
            array[7] = 0x00;
        }

        // Bytes 8-9 hold the 1-based page number that run sets before building the frame.
        bts = ixvodorPrinterByteHelper.HexString2Bytes(ixvodorPrinterByteHelper.Integer2HexString(operateHelper.getCurrPrintNum()));
        if (operateHelper.getCurrPrintNum() > 0xff){
            array[8] = bts[1];
            array[9] = bts[0];
        }else{
            array[8] = bts[0];
            array[9] = 0x00;
        }

        array[10] = (byte)0x01;//模式类型

        // Bytes 11-12 carry the horizontal offset and bytes 13-14 the block height, both low byte
        // first.
        bts = ixvodorPrinterByteHelper.HexString2Bytes(ixvodorPrinterByteHelper.Integer2HexString(xOffset));
        if (xOffset > 0xff){
            array[11] = bts[1];
            array[12] = bts[0];
        }else{
            array[11] = bts[0];
            array[12] = 0x00;
        }

        bts = ixvodorPrinterByteHelper.HexString2Bytes(ixvodorPrinterByteHelper.Integer2HexString(length));//高度
        if (length > 0xff){
            array[13] = bts[1];
            array[14] = bts[0];
        }else{
            array[13] = bts[0];
            array[14] = 0x00;
        }

        // Only the low 8 bits of the group index are sent, with byte 16 fixed at zero. run counts
        // blocks downward, so three blocks go out as 2, 1, 0 and the last block sent carries 0.
        operator = groupIndex & 0xff;
        array[15] = (byte)operator;//当前点阵组序号
        array[16] = 0x00;//当前点阵组序号
        int index = 17;
        for(byte b: bytes){
            array[index++] = b;
        }

        array[array.length-1] = operateHelper.getCheckNum(array);

        return operateHelper.sendMessage(array,0,true,5000);
    }

    /**
     * Classifies a reply by testing in order: missing reply, short reply, the 0x10 code, the state
     * bits of byte 35, bit 7 of byte 4, bit 6 of byte 4, then error or success from the low six
     * bits of byte 4. The first match decides the type, so byte 4 = 0x81 with byte 35's top bits
     * zero gives wait with reError Error_NoLabel.
     */
    private
    ResponseResult parsingResponseByteArray(byte[] bytes){
        ResponseResult result = new ResponseResult();

        if (bytes == null || bytes.length <= 0){
            result.responseType = ResponseType.resnull;
            return result;
        }

        // Replies under 36 bytes carry no full status. One of at least 6 bytes whose byte 3 is
        // 0x11 counts as no reply; any other short reply asks for the frame again.
        if (bytes.length < 36){
            if (bytes.length >= 6 && bytes[3] == (byte)0x11){
                result.responseType = ResponseType.resnull;
            }else{
                result.responseType = ResponseType.resend;
            }
            return result;
        }

        //异常类型
        int reError = Error_None;

        // The low six bits hold the printer's status code; bits 6 and 7 are flags read further
        // down.
        switch (bytes[4] & 0x3F){
            case 0x00://正常状态
                reError = Error_None;
                break;
            case 0x01://标签缺少
                reError = Error_NoLabel;
                break;
            case 0x02://碳带缺少
                reError = Error_NoRibbon;
                break;
            case 0x03://碳带污接
                reError = Error_RibbonDamage;
                break;
            case 0x04://黑标异常
                reError = Error_BlackMark;
                break;
            case 0x05://过切异常
                reError = Error_CutterOver;
                break;
            case 0x06://切刀异常
                reError = Error_CutterNormal;
                break;
            case 0x07://压头开启
                reError = Error_HeaderOpen;
                break;
            case 0x08://温度过高
                reError = Error_HeaderHigh;
                break;
            case 0x09://温度过低
                reError = Error_HeaderLow;
                break;
            case 0x0A://存储异常
                reError = Error_Flash;
                break;
            case 0x0B://切刀回位
                reError = Error_CutterReset;
                break;
            case 0x0C://移位缺少
                reError = Error_NoShift;
                break;
            case 0x0D://过塑超薄
                reError = Error_LaminateThin;
                break;
            case 0x0E://过塑移位缺取
                reError = Error_LaminateShiftLack;
                break;
            case 0x0F://过塑移位
                reError = Error_LaminateShift;
                break;
            case 0x10://正在更新
                // Code 0x10 ends the job at once, before byte 35 or the flag bits are read, and
                // leaves reError at Error_None.
                result.responseType = ResponseType.exit;
                return result;
            default:
                reError = Error_Unknown;
                break;
        }

        result.reError = reError;

        //打印机状态字节位置表示暂停
        int operator = (bytes[35] & 0xff) >> 5;
        if(operator == 1 && reError == Error_None){
            result.responseType = ResponseType.pause;
            return result;
        }else if (operator == 3){
            result.responseType = ResponseType.exit;
            return result;
        }

        // Bit 7 set maps to wait, which run answers by polling with search handshakes until it
        // clears.
        operator = (bytes[4] & 0x80) >> 7;
        if(operator == 1){
            result.responseType = ResponseType.wait;
            return result;
        }

        // Bit 6 set asks for the last frame again, even when an error code is also present.
        operator = (bytes[4] & 0x40) >> 6;
        if(operator == 1){
            result.responseType = ResponseType.resend;
            return result;
        }

        // Only a reply with no flags set and no special state gets here, so the error code alone
        // picks error or success.
        if (reError != Error_None){
            result.responseType = ResponseType.error;
        }else{
            result.responseType = ResponseType.success;
        }
        return result;
    }

    /**
     * Runs the whole job: readiness checks and a restore handshake come first. Then there is one
     * pass per label i and copy j, each made of a status poll, an optional RFID frame and the
     * label's dot blocks, and a final printSuccess callback. Every early exit reports exactly one
     * code through the callback, and an exception ends the job with usbCmdError.
     */
    public void run(){
        try {
            {
                // Checks the connection up to 11 times with a 100 ms sleep between checks, so
                // about one second passes before Error_Connection. A stop request during the wait
                // is reported as userCancel.
                int count = 0;
                while (!operateHelper.isConnected()) {
                    if (operateHelper.isStopPrintThread()) {
                        System.out.println("程序请求取消打印操作！");
                        operateHelper.callbackPrinterOperateInterface(userCancel);
                        return;
                    }else if (count >= 10){
                        System.out.println("打印机连接异常！");
                        operateHelper.callbackPrinterOperateInterface(Error_Connection);
                        return;
                    }else{
                        count++;
                    }
                    try {
                        Thread.sleep(100);
                    } catch (Exception threadException) {
                        threadException.printStackTrace();
                    }
                }
            }

            //等待连接检测结果
            while (operateHelper.isCheckingConnection()){
                if (operateHelper.isStopPrintThread()) {
                    System.out.println("程序请求取消打印操作！");
                    operateHelper.callbackPrinterOperateInterface(userCancel);
                    return;
                }
                try {
                    Thread.sleep(10);
                } catch (Exception threadException) {
                    threadException.printStackTrace();
                }
            }

            // A busy serial port aborts the job before any frame is sent.
            if (operateHelper.isSerialWorking()){
                System.out.println("打印机串口被占用！");
                operateHelper.callbackPrinterOperateInterface(Error_Serial);
                return;
            }

            //等待点阵数据生成完成
            while(operateHelper.getDotArrayThreadClass().getPrintWaitCount() <= 0){
                //假如用户请求取消打印
                if (operateHelper.isStopPrintThread()) {
                    System.out.println("程序请求取消打印操作！");
                    operateHelper.callbackPrinterOperateInterface(userCancel);
                    return;
                }
                //显示生成点阵数组中的进度条
                ixvodorPrinterAsyncProgress.showTitle = operateHelper.showAsyncProcessTitle(ixvodorPrinterOperateHelper.AsyncProcessTitle.waiting);
                ixvodorPrinterAsyncProgress.showMessage = operateHelper.showAsyncProcessMessage(ixvodorPrinterOperateHelper.AsyncProcessMessage.waiting);
                try {
                    Thread.sleep(5);
                } catch (Exception threadException) {
                    threadException.printStackTrace();
                }
            }

            //开始打印前，先发送恢复打印的握手指令，确保打印机处于准备状态
            while(responseType == ResponseType.resend){
                //假如用户请求取消打印
                if (operateHelper.isStopPrintThread()) {
                    System.out.println("程序请求取消打印操作！");
                    operateHelper.callbackPrinterOperateInterface(userCancel);
                    return;
                }

                // On a new instance the field still holds its initial resend, so at least one
                // restore frame is sent. Any reply other than resend, including resnull or error,
                // ends the loop.
                byte[] bts = operateShakeHand(PrintTaskState.restore);
                responseType = parsingResponseByteArray(bts).responseType;
            }

            if (!operateHelper.isHiddenPrintButton()) {
                // The button state follows the program's current pause flag.
                ixvodorPrinterAsyncProgress.refreshProgressButton(operateHelper.isPausePrintThread());
            }
            // i walks the labels and j the copies of each, starting at 1, so page numbers run from
            // 1 to labels times copies.
            for(int i = 0; i < operateHelper.getPrintListCount(); i++){
                for(int j = 1; j <= operateHelper.getPrintCounts(); j++){
                    //发送打印指令前，先发送握手指令，确保打印机处于准备状态
                    operateShakeHandCommand();
                    // After the status poll, exit or resnull ends the job with cancelUnknown;
                    // other types fall through to the stop check.
                    if (responseType == ResponseType.exit || responseType == ResponseType.resnull){
                        if (responseType == ResponseType.resnull){
                            System.out.println("打印机无应答！");
                        }else{
                            System.out.println("打印机请求取消打印操作！");
                        }
                        operateHelper.callbackPrinterOperateInterface(cancelUnknown);
                        return;
                    }
                    //假如用户请求取消打印
                    if (operateHelper.isStopPrintThread()) {
                        System.out.println("程序请求取消打印操作！");
                        //判断是否有取消打印命令要发送
                        if (operateHelper.getSendPrintNum() > 0){
                            // A cancel frame is sent only once at least one page has been fully
                            // sent.
                            operateCancelCommand();
                        }
                        operateHelper.callbackPrinterOperateInterface(userCancel);
                        return;
                    }else{
                        // Reset so the RFID and dot-block send loops below send at least once.
                        responseType = ResponseType.resend;//打印机响应
                    }
                    // Page numbers count across all labels: label i = 1 with 3 copies and copy j =
                    // 2 gives page 5.
                    operateHelper.setCurrPrintNum(i * operateHelper.getPrintCounts() + j);
                    //假如当前为最后一张，隐藏暂停按钮
                    if (operateHelper.getPrintListCount() * operateHelper.getPrintCounts() - operateHelper.getCurrPrintNum() <= 0){
                        //假如不是开启自动暂停
                        if (!operateHelper.isPrinterAutoPause() && !operateHelper.isPausePrintThread()) {
                            // Hidden only when neither auto-pause nor the program's pause flag is
                            // set, so a paused job keeps its button.
                            ixvodorPrinterAsyncProgress.hiddenProgressButton();
                        }
                    }
                    //假如打印等待次数或当前点阵集合为零
                    while(operateHelper.getDotArrayThreadClass().getPrintWaitCount() == 0 || operateHelper.getDotArrayThreadClass().getCurrDotByteArrayList().size() == 0){
                        //假如用户请求取消打印
                        if (operateHelper.isStopPrintThread()) {
                            System.out.println("程序请求取消打印操作！");
                            //判断是否有取消打印命令要发送
                            if (operateHelper.getSendPrintNum() > 0){
                                operateCancelCommand();
                            }
                            operateHelper.callbackPrinterOperateInterface(userCancel);
                            return;
                        }
                        //假如点阵生成线程已停止，程序异常退出
                        if (!operateHelper.getDotArrayThreadClass().isDotArrayThreadRunning()){
                            // If the dot-array thread has stopped while no data is ready, the job
                            // ends with cancelUnknown instead of waiting forever.
                            System.out.println("点阵生成线程已终止，异常退出！");
                            //判断是否有取消打印命令要发送
                            if (operateHelper.getSendPrintNum() > 0){
                                operateCancelCommand();
                            }
                            operateHelper.callbackPrinterOperateInterface(cancelUnknown);
                            return;
                        }
                        //显示生成点阵数组中的进度条
                        ixvodorPrinterAsyncProgress.showTitle = operateHelper.showAsyncProcessTitle(ixvodorPrinterOperateHelper.AsyncProcessTitle.waiting);
                        ixvodorPrinterAsyncProgress.showMessage = operateHelper.showAsyncProcessMessage(ixvodorPrinterOperateHelper.AsyncProcessMessage.waiting);
                        try {
                            Thread.sleep(5);
                        } catch (Exception threadException) {
                            threadException.printStackTrace();
                        }
                    }
                    // On RFID printers a label counts as printable when it has RFID text or dot
                    // data; on other printers dot data is required.
                    boolean isPrint = false;
                    if (operateHelper.isRFIDPrinter()){
                        isPrint = !(operateHelper.getDotArrayThreadClass().getRfidStringList().size() == 0 && operateHelper.getDotArrayThreadClass().getCurrDotByteArrayList().size() == 0);
                    }else{
                        isPrint = !(operateHelper.getDotArrayThreadClass().getCurrDotByteArrayList().size() == 0);
                    }
                    if (!isPrint){
                        System.out.println("无打印内容！");
                        //判断是否有取消打印命令要发送
                        if (operateHelper.getSendPrintNum() > 0){
                            operateCancelCommand();
                        }
                        operateHelper.callbackPrinterOperateInterface(Error_NoPrintView);
                        return;
                    }
                    System.out.println("======打印第" + operateHelper.getCurrPrintNum() + "张，开始======");
                    //显示准备打印进度条
                    if (operateHelper.isPausePrintThread()) {
                        ixvodorPrinterAsyncProgress.showTitle = operateHelper.showAsyncProcessTitle(ixvodorPrinterOperateHelper.AsyncProcessTitle.pausing);
                        ixvodorPrinterAsyncProgress.showMessage = operateHelper.showAsyncProcessMessage(ixvodorPrinterOperateHelper.AsyncProcessMessage.printed);
                    }else{
                        ixvodorPrinterAsyncProgress.showTitle = operateHelper.showAsyncProcessTitle(ixvodorPrinterOperateHelper.AsyncProcessTitle.printing);
                        ixvodorPrinterAsyncProgress.showMessage = operateHelper.showAsyncProcessMessage(ixvodorPrinterOperateHelper.AsyncProcessMessage.preprint);
                    }
                    // Only the first entry of each RFID list is used; run removes these entries
                    // once all copies of the current label are done.
                    String rfidString = "";
                    if (operateHelper.getDotArrayThreadClass().getRfidStringList().size() > 0){
                        rfidString = operateHelper.getDotArrayThreadClass().getRfidStringList().get(0);
                    }
                    if (!rfidString.isEmpty()){
                        // Defaults when the matching list is empty: epc location and single_byte
                        // storage.
                        ixvodorPrinterOperateAPI.RFIDStorageLocation rfidStorageLocation = ixvodorPrinterOperateAPI.RFIDStorageLocation.epc;
                        if (operateHelper.getDotArrayThreadClass().getRfidStorageLocationList().size() > 0){
                            rfidStorageLocation = operateHelper.getDotArrayThreadClass().getRfidStorageLocationList().get(0) ;
                        }

                        //假如为双字节存储，判断是否为0-9或A-F组成
                        ixvodorPrinterOperateAPI.RFIDStorageByteType rfidStorageByteType = ixvodorPrinterOperateAPI.RFIDStorageByteType.single_byte;
                        if (operateHelper.getDotArrayThreadClass().getRfidStorageByteTypeList().size() > 0){
                            rfidStorageByteType = operateHelper.getDotArrayThreadClass().getRfidStorageByteTypeList().get(0);
                        }
                        if (rfidStorageByteType == ixvodorPrinterOperateAPI.RFIDStorageByteType.double_byte){
                            // Double-byte content must be hex digits only, and an odd length gets
                            // a trailing 0. 'ABC' becomes 'ABC0' and is sent as the two bytes
                            // built from AB and C0.
                            Pattern p = Pattern.compile("^[A-Fa-f0-9]+$");
                            Matcher m = p.matcher(rfidString);
                            if (m.matches()){
                                if (rfidString.length() % 2 > 0){
                                    rfidString += "0";
                                }
                            }else{
                                // Non-hex text aborts the job with RFID_Content, sending a cancel
                                // first if pages already went out.
                                System.out.println("RFID内容（" + rfidString + "），不符合双字节类型存储规则！");
                                //判断是否有取消打印命令要发送
                                if (operateHelper.getSendPrintNum() > 0){
                                    operateCancelCommand();
                                }
                                operateHelper.callbackPrinterOperateInterface(RFID_Content);
                                return;
                            }
                        }

                        byte[] rfidBytes = null;
                        if (rfidStorageByteType == ixvodorPrinterOperateAPI.RFIDStorageByteType.double_byte){
                            // HexStringUnite2Bytes combines each pair of characters into one byte,
                            // so the array is half the string length.
                            rfidBytes = new byte[rfidString.length()/2];
                            for (int num = 0; num < rfidString.length(); num += 2){
                                char c = rfidString.charAt(num);
                                char cc = rfidString.charAt(num+1);
                                rfidBytes[num/2] = ixvodorPrinterByteHelper.HexStringUnite2Bytes(c, cc);
                            }
                        }else{
                            // Single-byte content is turned into hex text by toHexString, and only
                            // its first 256 characters are kept before conversion. Empty hex text
                            // leaves rfidBytes null, and then no RFID frame is sent.
                            rfidString = ixvodorPrinterByteHelper.toHexString(rfidString);
                            if (!rfidString.isEmpty()){
                                if (rfidString.length() > 256){
                                    rfidString = rfidString.substring(0,256);
                                }
                                rfidBytes = ixvodorPrinterByteHelper.HexString2Bytes(rfidString);
                            }
                        }

                        if (rfidBytes != null){
                            ArrayList<byte[]> rfidByteList = new ArrayList<>();
                            rfidByteList.add(rfidBytes);
                            // Resends the RFID frame while the reply is resend. On resnull or
                            // error, j is undone before continue, so the same copy is tried again
                            // from its status poll.
                            while(responseType == ResponseType.resend){
                                byte[] bts = operate1ACommand(rfidByteList,rfidStorageLocation);
                                responseType = parsingResponseByteArray(bts).responseType;
                            }
                            if (responseType == ResponseType.resnull || responseType == ResponseType.error){
                                j--;
                                continue;
                            }else {
                                // Any other reply, such as wait, pause or exit, moves on to the
                                // dot blocks with the field reset for their send loop.
                                responseType = ResponseType.resend;
                            }
                        }
                    }
                    //取出集合的第一项
                    ArrayList<ixvodorPrinterByteArrayHelper> byteArrayHelperArrayList = operateHelper.getDotArrayThreadClass().getCurrDotByteArrayList().get(0);
                    // An empty block list skips this copy without sending dot frames or counting
                    // it as sent.
                    if (byteArrayHelperArrayList == null || byteArrayHelperArrayList.size() <= 0){
                        continue;
                    }
                    int xOffset = 0;
                    // Directions 0 and 2 take the offset from element 1 of label i's rectangle,
                    // and other directions from element 0. Either value is scaled by
                    // CreateWDDotArray.verticalScale and passed through MathFloat.
                    if (operateHelper.getPrintDirect() == 0 || operateHelper.getPrintDirect() == 2){
                        xOffset = ixvodorPrinterManager.getInstance().MathFloat(operateHelper.getDotArrayThreadClass().getLabelRectangleList().get(i)[1] * CreateWDDotArray.verticalScale);
                    }else{
                        xOffset = ixvodorPrinterManager.getInstance().MathFloat(operateHelper.getDotArrayThreadClass().getLabelRectangleList().get(i)[0] * CreateWDDotArray.verticalScale);
                    }
                    boolean isBreakPrint = false;
                    // Each block is sent with its index counted down from the end, its own height
                    // and the label's shared offset.
                    for(int k = 0; k < byteArrayHelperArrayList.size(); k++){
                        ixvodorPrinterByteArrayHelper byteArrayHelper = byteArrayHelperArrayList.get(k);
                        while(responseType == ResponseType.resend){
                            byte[] bytes = operate1BCommand(byteArrayHelper.getByteArray(),byteArrayHelperArrayList.size() - k - 1,byteArrayHelper.getHeight(),xOffset);
                            responseType = parsingResponseByteArray(bytes).responseType;
                            // A printer that keeps asking for the block again must not hold up a cancel.
                            if (responseType == ResponseType.resend && operateHelper.isStopPrintThread()){
                                System.out.println("程序请求取消打印操作！");
                                if (operateHelper.getSendPrintNum() > 0){
                                    operateCancelCommand();
                                }
                                operateHelper.callbackPrinterOperateInterface(userCancel);
                                return;
                            }
                        }
                        //等待中状态，等待发送到打印机的数据全部打印完成
                        while(responseType == ResponseType.wait){
                            // A resend reply during this wait is turned back into wait so polling
                            // continues; any other type ends the wait.
                            byte[] bytes = operateShakeHand(PrintTaskState.search);
                            responseType = parsingResponseByteArray(bytes).responseType;
                            if(responseType == ResponseType.resend){
                                responseType = ResponseType.wait;
                            }
                        }
                        //打印机请求退出时，本张发送完成后再取消打印
                        if (responseType == ResponseType.exit){
                            // Exit is only noted here, so the remaining blocks of this copy are
                            // still sent before the job stops.
                            isBreakPrint = true;
                        }
                        // resnull or error on any block undoes j and breaks out; the check after
                        // the loop then restarts the whole copy, RFID frame included.
                        if (responseType == ResponseType.resnull || responseType == ResponseType.error){
                            j--;
                            break;
                        }else {
                            responseType = ResponseType.resend;
                        }
                    }
                    if (responseType == ResponseType.resnull || responseType == ResponseType.error){
                        continue;
                    }
                    // Recorded only after every block of a copy went through. This count decides
                    // whether cancel frames are sent on later aborts.
                    operateHelper.setSendPrintNum(i * operateHelper.getPrintCounts() + j);
                    System.out.println("======打印第" + operateHelper.getSendPrintNum() + "张，结束======");
                    operateHelper.callbackPrinterOperateInterface(onceOver);
                    //打印机请求退出且尚未全部发送时，取消打印
                    if (isBreakPrint && operateHelper.getSendPrintNum() < operateHelper.getPrintListCount() * operateHelper.getPrintCounts()){
                        System.out.println("打印机请求取消打印操作！");
                        operateCancelCommand();
                        operateHelper.callbackPrinterOperateInterface(cancelUnknown);
                        return;
                    }
                }
                // Once all copies of label i are sent, its dot list and RFID entries are dropped
                // so index 0 refers to the next label, and the wait count drops by one.
                if (operateHelper.getDotArrayThreadClass().getCurrDotByteArrayList().size() > 0){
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
                //打印等待次数自减
                operateHelper.getDotArrayThreadClass().setPrintWaitCount(operateHelper.getDotArrayThreadClass().getPrintWaitCount() - 1);
            }
            //打印完成，回调结果
            operateHelper.callbackPrinterOperateInterface(printSuccess);
            System.out.println("打印操作完成！");
        }catch (Exception e){
            // Any exception from sending, parsing or list access ends the job with usbCmdError.
            System.out.println("发送打印操作指令异常，原因：" + e.getMessage());
            operateHelper.callbackPrinterOperateInterface(usbCmdError);
        }
    }

    /**
     * Codes passed to callbackPrinterOperateInterface. The hex error values are what
     * parsingResponseByteArray maps the printer's status codes to, and they differ from the raw
     * codes: status 0x01 becomes Error_NoLabel, 0x11.
     */
    final static int Error_None = 0;

    /**
     * Reported by operateShakeHandCommand on pause and success replies, under the flag conditions
     * checked there.
     */
    final static int Error_Printer_AutoPause = 34;
    final static int Error_Printer_AutoRestore = 36;
    final static int Error_HeaderOpen = 0x15; //压头开启
    final static int Error_NoLabel = 0x11;    //标签缺少
    final static int Error_CutterNormal = 0x28;  //切刀异常
    final static int Error_BlackMark = 0x13;  //黑标异常
    final static int Error_NoRibbon = 0x07;   //碳带缺少
    final static int Error_RibbonDamage = 0x0F; //碳带污接
    final static int Error_NoShift = 0x1B; //移位缺少
    final static int Error_Flash = 0x16; //存储异常
    final static int Error_HeaderHigh = 0x1D;  //温度过高
    final static int Error_HeaderLow = 0x18;  //温度过低
    final static int Error_CutterReset = 0x0C; //切刀回位
    final static int Error_LaminateThin = 0x25; //过塑超薄
    final static int Error_LaminateShiftLack = 0x26; //过塑移位缺取
    final static int Error_LaminateShift = 0x27; //过塑移位出错
    final static int Error_CutterOver = 0x14; //过切异常
    final static int Error_Unknown = 0x23; //未知错误
    /**
     * Set by run itself rather than decoded from a reply: connection timeout, busy serial port,
     * nothing to print.
     */
    final static int Error_Connection = 0x17;
    final static int Error_Serial = 0x29;
    final static int Error_NoPrintView = 0x0E;
    /**
     * Job outcome codes: userCancel for stop requests, onceOver after each sent page, printSuccess
     * at the end, cancelUnknown when the printer or dot thread ends the job, usbCmdError on
     * exceptions.
     */
    final static int userCancel = 777;
    final static int onceOver = 999;
    final static int printSuccess = 0;
    final static int cancelUnknown = -1;
    final static int usbCmdError = 2;
    /**
     * Reported when double-byte RFID text contains characters other than hex digits.
     */
    final static int RFID_Content = 0x2A;
}
