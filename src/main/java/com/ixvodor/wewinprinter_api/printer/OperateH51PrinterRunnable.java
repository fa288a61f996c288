/*
 * As a Runnable, drives one print job over the printer link. It waits for a connection and for
 * label data from the dot array thread, then sends a restore handshake. For each label entry and
 * each copy it runs a status handshake, an optional RFID write (command 0x1A) and the dot blocks
 * (command 0x1B). Every packet is 0x66, a two-byte length sent low byte first, a command code, the
 * payload and a check byte, and every answer passes through parsingResponseByteArray. The
 * responseType field carries each parsed answer into the next step, pause state is shared with the
 * program through the helper's flags, and the job ends by reporting a numeric code through
 * callbackPrinterOperateInterface.
 */
package com.ixvodor.wewinprinter_api.printer;

import com.ixvodor.wewinprinter_api.ixvodorPrinterByteArrayHelper;
import com.ixvodor.wewinprinter_api.ixvodorPrinterOperateAPI;
import com.ixvodor.wewinprinter_api.ixvodorPrinterOperateHelper;
import com.ixvodor.wewinprinter_utils.ixvodorPrinterAsyncProgress;
import com.ixvodor.wewinprinter_utils.ixvodorPrinterByteHelper;

import java.util.ArrayList;

/**
 * All printer access goes through operateHelper; the only state kept here is responseType, which
 * carries the last parsed answer from one command loop into the next.
 */
class OperateH51PrinterRunnable implements Runnable {
    private ixvodorPrinterOperateHelper operateHelper;
    /**
     * Starts at resend so the restore loop in run sends at least once. Every send loop in this
     * class repeats while this reads resend and leaves the final answer here for the next step to
     * inspect.
     */
    private ResponseType responseType = ResponseType.resend;

    //查询，暂停，恢复，取消
    private enum PrintTaskState {
        /**
         * Each state becomes byte 4 of the handshake packet: search 0x00, pause 0x01, restore
         * 0x02, cancel 0x03.
         */
        search,
        pause,
        restore,
        cancel
    }

    private enum ResponseType {
        wait,       //打印机请求等待
        error,      //打印机报错
        pause,      //打印机请求暂停打印
        resend,     //需要重新发送
        exit,       //打印机请求退出
        success,     //打印机完成本次打印
        /**
         * Set for a null or empty answer, or for a short answer whose byte 3 is 0x11.
         */
        resnull,    //无打印机应答
    }

    /**
     * reError holds the library error code mapped from the status byte, 0 for none; the parser
     * overwrites responseType on every path.
     */
    private class ResponseResult {
        private ResponseType responseType = ResponseType.success;
        private int reError = 0;
    }

    public OperateH51PrinterRunnable(ixvodorPrinterOperateHelper ixvodorPrinterOperateHelperA) {
        this.operateHelper = ixvodorPrinterOperateHelperA;
    }

    /**
     * Builds the six-byte handshake for one task state and returns the raw answer from
     * sendMessage, which the callers pass to parsingResponseByteArray.
     */
    private byte[] operateShakeHand(PrintTaskState taskState) {
        byte[] shakeHandBytes = new byte[6];
        shakeHandBytes[0] = 0x66;
        // Bytes 1 and 2 hold the packet length 6, low byte first, the same layout that
        // operate1ACommand and operate1BCommand fill in for their longer packets.
        shakeHandBytes[1] = 0x06;
        shakeHandBytes[2] = 0x00;
        shakeHandBytes[3] = 0x10;
        switch (taskState) {
            case pause:
                shakeHandBytes[4] = 0x01;
                break;
            case restore:
                shakeHandBytes[4] = 0x02;
                break;
            case cancel:
                shakeHandBytes[4] = 0x03;
                break;
            default:
                shakeHandBytes[4] = 0x00;
                break;
        }
        // The check byte is computed over the whole array while its last slot is still zero.
        shakeHandBytes[5] = operateHelper.getCheckNum(shakeHandBytes);
        return operateHelper.sendMessage(shakeHandBytes, 0, true, 5000);
    }

    /**
     * Repeats status queries until the printer is ready, keeping the program's pause request and
     * the printer-side pause flag in step and reporting errors and printer pause or resume
     * requests through the helper callbacks. It leaves the final answer in responseType for run to
     * act on.
     */
    private void operateShakeHandCommand() {
        // An exit answer from an earlier step ends the handshake at once so that run can report
        // it.
        if (responseType == ResponseType.exit) return;

        // A silent printer gets one more round: resnull becomes resend, and the loop ends again
        // with resnull if the next query also gets no answer.
        if (responseType == ResponseType.resnull) responseType = ResponseType.resend;

        // Local, so each call starts with no error known and reports the first non-zero code it
        // sees, even if an earlier call already reported that code.
        int reError = 0;
        // The loop ends once the printer answers success, exit or nothing, or once the program
        // stops the thread.
        while ((responseType == ResponseType.resend || responseType == ResponseType.pause || responseType == ResponseType.error || responseType == ResponseType.wait) && !operateHelper.isStopPrintThread()) {
            // A pause is sent only on the edge where the program requests it and the flag is not
            // yet set. A restore is sent only on the opposite edge, where the request is gone but
            // the flag is still set.
            if (operateHelper.isPausePrintThread()) {
                if (!operateHelper.isPrinterAutoPause()) {
                    System.out.println("程序请求暂停打印操作！");

                    operateHelper.setPrinterAutoPause(true);

                    responseType = ResponseType.resend;
                    // Pause and restore each repeat until the answer is anything but resend; the
                    // search below then overwrites that answer.
                    while (responseType == ResponseType.resend) {
                        byte[] pauseResponseBytes = operateShakeHand(PrintTaskState.pause);
                        ResponseResult responseResult = parsingResponseByteArray(pauseResponseBytes);
                        responseType = responseResult.responseType;
                    }
                }
            } else {
                if (operateHelper.isPrinterAutoPause()) {
                    System.out.println("程序请求恢复打印操作！");
                    operateHelper.setPrinterAutoPause(false);

                    responseType = ResponseType.resend;
                    int restoreError = 0;
                    while (responseType == ResponseType.resend) {
                        byte[] restoreResponseBytes = operateShakeHand(PrintTaskState.restore);
                        ResponseResult responseResult = parsingResponseByteArray(restoreResponseBytes);
                        responseType = responseResult.responseType;
                        restoreError = responseResult.reError;
                    }

                    // Clearing reError lets the same error be reported again if it comes back
                    // after a restore answered without an error; a lasting error is not repeated.
                    if (restoreError == 0) reError = 0;
                }
            }

            // Every pass ends with a status query whose answer decides whether the loop runs
            // again.
            byte[] shakeHandResponseBytes = operateShakeHand(PrintTaskState.search);
            ResponseResult responseResult = parsingResponseByteArray(shakeHandResponseBytes);
            responseType = responseResult.responseType;

            // Setting the flag on an error means the next pass sends a restore before querying
            // again when the program is not pausing, so an error answer leads to a restore and
            // then a search on each round.
            if (responseType == ResponseType.error) operateHelper.setPrinterAutoPause(true);

            // A pause asked for by the printer is reported once with code 34, and only when
            // neither the program nor the flag already marks a pause. Setting the flag makes the
            // next pass send a restore unless the program itself is pausing.
            if (responseType == ResponseType.pause) {
                if (!operateHelper.isPausePrintThread() && !operateHelper.isPrinterAutoPause()) {
                    System.out.println("打印机请求暂停打印操作！");
                    operateHelper.callbackPrinterOperateInterface(34);
                }
                operateHelper.setPrinterAutoPause(true);
            }

            // On success with both the program request and the flag set, code 36 is reported
            // before the flag is cleared. The loop then ends, because success does not keep it
            // running.
            if (responseType == ResponseType.success) {
                if (operateHelper.isPausePrintThread() && operateHelper.isPrinterAutoPause()) {
                    System.out.println("打印机请求恢复打印操作！");
                    operateHelper.callbackPrinterOperateInterface(36);
                }
                operateHelper.setPrinterAutoPause(false);

                reError = 0;
            }

            // Only changes are reported, and a change to 0 is stored silently. Worked: answers
            // carrying 7 (error), 7 (wait), 15 (error) report 7 and then 15, and the second 7 is
            // skipped.
            if (reError != responseResult.reError) {
                reError = responseResult.reError;
                if (reError != 0) {
                    operateHelper.callbackPrinterOperateInterface(reError);
                }
            }
        }
    }

    /**
     * Sends cancel only while isStoppingPrintThread is true and repeats it until the answer is not
     * resend. The final answer is dropped and the shared responseType is left untouched.
     */
    private void operateCancelCommand() {
        if (!operateHelper.isStoppingPrintThread()) return;

        ResponseType cancelResponseType = ResponseType.resend;
        while (cancelResponseType == ResponseType.resend) {
            byte[] responseBytes = operateShakeHand(PrintTaskState.cancel);
            ResponseResult responseResult = parsingResponseByteArray(responseBytes);
            cancelResponseType = responseResult.responseType;
        }
    }

    /**
     * @param paramList     RFID数据列表
     * @param rfidLocation  RFID存储区域
     * @return 打印机应答
     * @brief 打印机RFID写入指令(0x1A)
     */
    private byte[] operate1ACommand(ArrayList<byte[]> paramList, ixvodorPrinterOperateAPI.RFIDStorageLocation rfidLocation) {
        ArrayList<byte[]> pramByteList = new ArrayList<>();
        // 5 covers the four header bytes plus the check byte; each entry adds its payload plus a
        // location byte and a length byte. Worked: one 4-byte payload to epc gives 11, sent as 66
        // 0B 00 1A 01 04 d0 d1 d2 d3 check.
        int pramByteLength = 5;
        byte[] bytes;
        for (byte[] param : paramList) {
            pramByteLength = pramByteLength + param.length + 2;
            bytes = new byte[param.length + 2];
            switch (rfidLocation) {
                case reserved:
                    bytes[0] = (byte) 0x00;
                    break;
                case epc:
                    bytes[0] = (byte) 0x01;
                    break;
                case tid:
                    bytes[0] = (byte) 0x02;
                    break;
                case user:
                    bytes[0] = (byte) 0x03;
                    break;
            }
            // Only the low 8 bits of the payload length fit in this byte.
            bytes[1] = (byte) (param.length & 0xFF);
            int i = 2;
            for (byte sByte : param) {
                bytes[i] = sByte;
                i = i + 1;
            }
            pramByteList.add(bytes);
        }

        byte[] packageBytes = new byte[pramByteLength];
        packageBytes[0] = 0x66;
        byte[] lengthBytes = ixvodorPrinterByteHelper.HexString2Bytes(ixvodorPrinterByteHelper.Integer2HexString(pramByteLength));
        // Above 255 the helper's second byte is taken as the low byte and its first as the high
        // byte. At 255 or less the single helper byte goes first and the high byte is zero.
        if (pramByteLength > 255) {
            packageBytes[1] = lengthBytes[1]; //数据包长度，低字节在前
            packageBytes[2] = lengthBytes[0];
        } else {
            packageBytes[1] = lengthBytes[0];
            packageBytes[2] = 0x00;
        }
        packageBytes[3] = 0x1A;//指令代码
        int i = 4;
        for (byte[] dRByte : pramByteList) {
            for (byte drByte : dRByte) {
                packageBytes[i] = drByte;
                i = i + 1;
            }
        }
        // The last slot is still zero when the check byte is computed over the whole packet.
        packageBytes[pramByteLength - 1] = operateHelper.getCheckNum(packageBytes);//校验码

        return operateHelper.sendMessage(packageBytes, 0);
    }

    /**
     * @param dotData  点阵数据块
     * @param remainingBlocks    剩余待发送的数据块数
     * @param blockHeight 当前数据块高度
     * @param labelLength 标签长度（点）
     * @return 打印机应答
     * @brief 打印机点阵打印指令(0x1B)
     */
    private byte[] operate1BCommand(byte[] dotData, int remainingBlocks, int blockHeight, int labelLength) {
        // 17 header bytes (0 to 16) come before the dot data and one check byte follows, so a
        // 96-byte block gives an array of 114 bytes.
        byte[] packageBytes = new byte[dotData.length + 17 + 1];
        packageBytes[0] = 0x66;
        byte[] lengthBytes = ixvodorPrinterByteHelper.HexString2Bytes(ixvodorPrinterByteHelper.Integer2HexString(packageBytes.length));
        // Same low-byte-first length split as in operate1ACommand.
        if (packageBytes.length > 255) {
            packageBytes[1] = lengthBytes[1]; //数据包长度，低字节在前
            packageBytes[2] = lengthBytes[0];
        } else {
            packageBytes[1] = lengthBytes[0];
            packageBytes[2] = 0x00;
        }
        packageBytes[3] = 0x1B;//指令代码
        // The low five bits carry the darkness: a positive darkness is masked with 0x1F, and zero
        // or negative sends 31. Worked: darkness 12 with black-mark sensing and a negative gap
        // gives 0x0C | 0x40 = 0x4C, and darkness 40 masks to 0x08.
        int qDarkness = 0x1F;
        int darkness = operateHelper.getDarkness();
        if (darkness > 0) {
            qDarkness = qDarkness & darkness;
        }
        // A gap value of zero or more forces gap sensing whatever the label clearance type says.
        if (operateHelper.getDdfGap() >= 0) {
            // 间隔感应方式，bit5置1
            qDarkness = 0x20 | qDarkness;
        } else {
            switch (operateHelper.getLabelClearanceType()) {
                case translucent: // 透明感应方式
                    break;
                case blackmark: // 黑标感应方式，bit6置1
                    qDarkness = 0x40 | qDarkness;
                    break;
                case ddf: // 间隔感应方式，bit5置1
                    qDarkness = 0x20 | qDarkness;
                    break;
                default: // bit7-5置1
                    qDarkness = 0xE0 | qDarkness;
                    break;
            }
        }
        packageBytes[4] = (byte) qDarkness;//Qdarkness

        // Bits 0 to 2 hold the cut type masked with 0x07, and 7 is sent when the helper reports a
        // negative value.
        int labTsaLen = 0x07;
        int labelCutType = operateHelper.getLabelCutType();
        if (labelCutType >= 0) {
            labTsaLen = labTsaLen & labelCutType;
        }

        //打印是否保存（bit3）
        int bitValueA = operateHelper.getLabelSave() ? 0x08 : 0;
        labTsaLen = labTsaLen | bitValueA;
        packageBytes[5] = (byte) labTsaLen;

        // Bytes 6 and 7 carry the copies of the whole job, entry count times copies per entry, and
        // bytes 8 and 9 carry the current copy number, both low byte first. Worked: 4 entries of 3
        // copies give 12, sent as 0C 00.
        byte[] printTotalCountBytes = ixvodorPrinterByteHelper.HexString2Bytes(ixvodorPrinterByteHelper.Integer2HexString(operateHelper.getPrintListCount() * operateHelper.getPrintCounts()));
        if (operateHelper.getPrintListCount() * operateHelper.getPrintCounts() > 255) {
            packageBytes[6] = printTotalCountBytes[1];
            packageBytes[7] = printTotalCountBytes[0];
        } else {
            packageBytes[6] = printTotalCountBytes[0];
            packageBytes[7] = 0x00;
        }

        byte[] printCountBytes = ixvodorPrinterByteHelper.HexString2Bytes(ixvodorPrinterByteHelper.Integer2HexString(operateHelper.getCurrPrintNum()));
        if (operateHelper.getCurrPrintNum() > 255) {
            packageBytes[8] = printCountBytes[1];
            packageBytes[9] = printCountBytes[0];
        } else {
            packageBytes[8] = printCountBytes[0];
            packageBytes[9] = 0x00;
        }

        packageBytes[10] = 0x01;//固定为值为 1


        // Bytes 11 and 12 hold the scaled label length and bytes 13 and 14 this block's height, in
        // the same low-byte-first form.
        byte[] totalLenBytes = ixvodorPrinterByteHelper.HexString2Bytes(ixvodorPrinterByteHelper.Integer2HexString(labelLength));
        if (labelLength > 255) {
            packageBytes[11] = totalLenBytes[1];
            packageBytes[12] = totalLenBytes[0];
        } else {
            packageBytes[11] = totalLenBytes[0];
            packageBytes[12] = 0x00;
        }

        byte[] blockHeightBytes = ixvodorPrinterByteHelper.HexString2Bytes(ixvodorPrinterByteHelper.Integer2HexString(blockHeight));
        if (blockHeight > 255) {
            packageBytes[13] = blockHeightBytes[1];
            packageBytes[14] = blockHeightBytes[0];
        } else {
            packageBytes[13] = blockHeightBytes[0];
            packageBytes[14] = 0x00;
        }

        // Byte 15 keeps only the low 8 bits of the number of blocks still to come; the last block
        // of a label sends 0.
        int param = 0xFF & remainingBlocks;
        packageBytes[15] = (byte) (param);
        packageBytes[16] = 0x00;

        int i = 17;
        for (byte dotByte : dotData) {
            packageBytes[i] = dotByte;
            i = i + 1;
        }
        // Same check byte rule as the other packets: computed while the final slot is still zero.
        packageBytes[packageBytes.length - 1] = operateHelper.getCheckNum(packageBytes);
        return operateHelper.sendMessage(packageBytes, 0, true, 5000);
    }

    /**
     * Turns a raw answer into a state plus an error code. Null or empty means no answer, and fewer
     * than 36 bytes is a short packet. Full packets are judged in a fixed order: exit status, byte
     * 35, the wait bit, the resend bit, error, then success.
     */
    private ResponseResult parsingResponseByteArray(byte[] responseByteArray) {
        ResponseResult responseResult = new ResponseResult();

        if (responseByteArray != null && responseByteArray.length > 0) {
            if (responseByteArray.length >= 36) {
                // The low six bits of byte 4 are a printer status number that maps to the
                // library's codes, and any number not listed maps to 35. Bits 6 and 7 are flags
                // read further down.
                byte responseByte = (byte) (responseByteArray[4] & 0x3F);
                int reError;
                switch (responseByte) {
                    case 0x00:
                        //无错误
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
                    // Status 0x10 returns exit before byte 35 or any flag is read, with reError
                    // left at 0.
                    case 0x10:
                        //打印机请求退出
                        responseResult.responseType = ResponseType.exit;
                        return responseResult;
                    default:
                        reError = 35;
                        break;
                }

                responseResult.reError = reError;

                // The top three bits of byte 35 give a value from 0 to 7, and only 1 and 3 are
                // acted on. Worked: 0x20 shifts to 1 and 0x60 to 3.
                int heightLightResponse = (responseByteArray[35] & 0xFF) >> 5;
                // A printer pause counts only when there is no error; with an error, the answer
                // falls through to the flag and error checks.
                if (heightLightResponse == 1) {
                    if (reError == 0) {
                        //暂停打印
                        responseResult.responseType = ResponseType.pause;
                        return responseResult;
                    }
                } else if (heightLightResponse == 3) {
                    //打印机请求退出
                    responseResult.responseType = ResponseType.exit;
                    return responseResult;
                }

                // Byte 4 is sign-extended, but masking with 0x80 leaves 0 or 0x80, so the shift
                // gives 0 or 1. Worked: 0x82 yields wait and keeps reError 7, since the error
                // mapping already ran.
                int conValue = responseByteArray[4] & (0x01 << 7);
                if (conValue >> 7 == 0x01) {
                    //打印机请求等待
                    responseResult.responseType = ResponseType.wait;
                    return responseResult;
                }

                // Resend is checked after wait, so a status byte with both bit 7 and bit 6 set
                // reads as wait.
                conValue = responseByteArray[4] & (0x01 << 6);
                if (conValue >> 6 == 0x01) {
                    //打印机要求重发当前指令
                    responseResult.responseType = ResponseType.resend;
                    return responseResult;
                }

                // An answer with an error code is reported as error only when neither flag bit was
                // set.
                if (reError != 0) {
                    responseResult.responseType = ResponseType.error;
                    return responseResult;
                }

                responseResult.responseType = ResponseType.success;
            } else {
                //短应答包
                if (responseByteArray.length >= 6 && responseByteArray[3] == 0x11) {
                    responseResult.responseType = ResponseType.resnull;
                } else {
                    //应答数据包异常，请求重新发送
                    responseResult.responseType = ResponseType.resend;
                }
            }
        } else {
            responseResult.responseType = ResponseType.resnull;
        }
        return responseResult;
    }

    /**
     * Each exit path reports one code through the helper: 777 after a stop request, -1 for a
     * printer exit, a silent printer or a stopped producer, 0 when every copy is done and 2 on an
     * exception.
     */
    @Override
    public void run() {
        try {
            // Polls the connection in 100 ms steps. If it never comes up, ten sleeps pass and the
            // eleventh check reports 23, about one second in all.
            int countNum = 0;
            while (!operateHelper.isConnected() && countNum <= 10) {
                if (operateHelper.isStopPrintThread()) {
                    System.out.println("程序请求取消打印操作！");
                    operateHelper.callbackPrinterOperateInterface(777);
                    return;
                }

                if (countNum >= 10) {
                    System.out.println("打印机连接异常！");
                    operateHelper.callbackPrinterOperateInterface(23);
                    return;
                }
                countNum = countNum + 1;
                try {
                    Thread.sleep(100);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // The connection-check wait has no time limit; only a stop request ends it early.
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

            // A busy serial port fails the job at once with code 41.
            if (operateHelper.isSerialWorking()) {
                System.out.println("打印机串口被占用！");
                operateHelper.callbackPrinterOperateInterface(41);
                return;
            }

            // Waits for the dot array thread to count at least one label ready and keeps the
            // progress text on its waiting message meanwhile.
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

            //发送恢复指令，直到打印机应答
            while (responseType == ResponseType.resend) {
                // The stop check runs before each try. Any answer other than resend, including
                // none or exit, ends the loop and is handled by the first handshake.
                if (operateHelper.isStopPrintThread()) {
                    System.out.println("程序请求取消打印操作！");
                    operateHelper.callbackPrinterOperateInterface(777);
                    return;
                }
                byte[] restoreResponseBytes = operateShakeHand(PrintTaskState.restore);
                ResponseResult responseResult = parsingResponseByteArray(restoreResponseBytes);
                responseType = responseResult.responseType;
            }

            // The progress button follows the program's pause state only when print buttons are
            // shown.
            if (!operateHelper.isHiddenPrintButton()) {
                ixvodorPrinterAsyncProgress.refreshProgressButton(operateHelper.isPausePrintThread());
            }

            //开始打印
            for (int i = 0; i < operateHelper.getPrintListCount(); i++) {
                for (int P_count = 1; P_count <= operateHelper.getPrintCounts(); P_count++) {
                    //与打印机握手，等待打印机就绪
                    operateShakeHandCommand();

                    // Both a printer exit and a silent printer end the job with code -1, and no
                    // cancel command is sent on this path.
                    if (responseType == ResponseType.exit || responseType == ResponseType.resnull) {
                        //打印机请求退出 或 打印机无应答，程序退出
                        if (responseType == ResponseType.resnull) {
                            System.out.println("打印机无应答！");
                        } else {
                            System.out.println("打印机请求取消打印操作！");
                        }

                        operateHelper.callbackPrinterOperateInterface(-1);
                        return;
                    }

                    //用户停止打印
                    if (operateHelper.isStopPrintThread()) {
                        System.out.println("程序请求取消打印操作！");
                        if (operateHelper.getSendPrintNum() > 0) {
                            operateCancelCommand();
                        }
                        operateHelper.callbackPrinterOperateInterface(777);
                        return;
                    }

                    responseType = ResponseType.resend;//初始化打印状态 为重新发送数据

                    // Copy numbers run across the whole job. Worked: with 3 copies per entry, i =
                    // 1 and P_count = 2 give copy 5.
                    operateHelper.setCurrPrintNum(operateHelper.getPrintCounts() * i + P_count);

                    // On the final copy the progress button is hidden unless a pause from either
                    // side is active.
                    if (((operateHelper.getPrintListCount() * operateHelper.getPrintCounts()) - operateHelper.getCurrPrintNum()) <= 0) {
                        if (!operateHelper.isPrinterAutoPause() && !operateHelper.isPausePrintThread())
                            ixvodorPrinterAsyncProgress.hiddenProgressButton();//最后一张时隐藏进度按钮
                    }

                    //等待点阵数据生成
                    while (operateHelper.getDotArrayThreadClass().getPrintWaitCount() == 0 || operateHelper.getDotArrayThreadClass().getCurrDotByteArrayList().size() == 0) {
                        if (operateHelper.isStopPrintThread()) {
                            System.out.println("程序请求取消打印操作！");
                            if (operateHelper.getSendPrintNum() > 0) {
                                operateCancelCommand();
                            }
                            operateHelper.callbackPrinterOperateInterface(777);
                            return;
                        }

                        if (!operateHelper.getDotArrayThreadClass().isDotArrayThreadRunning()) {
                            System.out.println("点阵生成线程已终止，异常退出！");
                            if (operateHelper.getSendPrintNum() > 0) {
                                operateCancelCommand();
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

                    boolean printData = true;
                    if (operateHelper.isRFIDPrinter()) {
                        if (operateHelper.getDotArrayThreadClass().getRfidStringList().size() == 0 && operateHelper.getDotArrayThreadClass().getCurrDotByteArrayList().size() == 0) {
                            printData = false;
                        }
                    } else {
                        if (operateHelper.getDotArrayThreadClass().getCurrDotByteArrayList().size() == 0) {
                            printData = false;
                        }
                    }

                    // With nothing to print, the job stops with code 14, sending cancel first if
                    // copies were already sent.
                    if (!printData) {
                        System.out.println("无打印内容！");
                        if (operateHelper.getSendPrintNum() > 0) {
                            operateCancelCommand();
                        }
                        operateHelper.callbackPrinterOperateInterface(14);
                        return;
                    }

                    System.out.println("======打印第" + operateHelper.getCurrPrintNum() + "张，开始======");

                    // The progress text shows the paused or the printing message, depending on the
                    // program's pause request at this moment.
                    if (operateHelper.isPausePrintThread()) {
                        //等待处理暂停按钮，并提示
                        ixvodorPrinterAsyncProgress.showTitle = operateHelper.showAsyncProcessTitle(ixvodorPrinterOperateHelper.AsyncProcessTitle.pausing);
                        ixvodorPrinterAsyncProgress.showMessage = operateHelper.showAsyncProcessMessage(ixvodorPrinterOperateHelper.AsyncProcessMessage.printed);
                    } else {
                        ixvodorPrinterAsyncProgress.showTitle = operateHelper.showAsyncProcessTitle(ixvodorPrinterOperateHelper.AsyncProcessTitle.printing);
                        ixvodorPrinterAsyncProgress.showMessage = operateHelper.showAsyncProcessMessage(ixvodorPrinterOperateHelper.AsyncProcessMessage.preprint);
                    }

                    // Only the head of each RFID list is read, so every copy of one entry writes
                    // the same content; an empty string skips the RFID write.
                    String rfidContextString = "";
                    if (operateHelper.getDotArrayThreadClass().getRfidStringList().size() > 0) {
                        rfidContextString = operateHelper.getDotArrayThreadClass().getRfidStringList().get(0);
                    }

                    if (!rfidContextString.isEmpty()) {
                        // Storage location defaults to epc and byte type to single_byte when their
                        // lists are empty.
                        ixvodorPrinterOperateAPI.RFIDStorageLocation storageLocation = ixvodorPrinterOperateAPI.RFIDStorageLocation.epc;
                        if (operateHelper.getDotArrayThreadClass().getRfidStorageLocationList().size() > 0) {
                            storageLocation = operateHelper.getDotArrayThreadClass().getRfidStorageLocationList().get(0);
                        }

                        ixvodorPrinterOperateAPI.RFIDStorageByteType rfIDByteType = ixvodorPrinterOperateAPI.RFIDStorageByteType.single_byte;
                        if (operateHelper.getDotArrayThreadClass().getRfidStorageByteTypeList().size() > 0) {
                            rfIDByteType = operateHelper.getDotArrayThreadClass().getRfidStorageByteTypeList().get(0);
                        }

                        // Double-byte content must be hex digits only; otherwise the job stops
                        // with code 42. Worked: ABC passes, is padded below to ABC0 and becomes
                        // the two bytes built from AB and C0.
                        if (rfIDByteType == ixvodorPrinterOperateAPI.RFIDStorageByteType.double_byte) {
                            if (!rfidContextString.matches("^[A-Fa-f0-9]+$")) {
                                System.out.println("RFID内容（" + rfidContextString + "），不符合双字节类型存储规则！");
                                if (operateHelper.getSendPrintNum() > 0) {
                                    operateCancelCommand();
                                }
                                operateHelper.callbackPrinterOperateInterface(42);
                                return;
                            }

                            // 检查长度是否为奇数
                            if (rfidContextString.length() % 2 > 0) {
                                // 补全长度为偶数
                                rfidContextString = rfidContextString + "0";
                            }
                        }

                        byte[] rfidContentBytes = null;
                        if (rfIDByteType == ixvodorPrinterOperateAPI.RFIDStorageByteType.double_byte) {
                            rfidContentBytes = new byte[rfidContextString.length() / 2];
                            for (int intIndex = 0; intIndex < rfidContextString.length(); intIndex = intIndex + 2) {
                                char highChar = rfidContextString.charAt(intIndex);
                                char lowChar = rfidContextString.charAt(intIndex + 1);
                                rfidContentBytes[intIndex / 2] = ixvodorPrinterByteHelper.HexStringUnite2Bytes(highChar, lowChar);
                            }
                        } else {
                            // Single-byte content goes through the helper's hex text, cut to its
                            // first 256 hex characters; if that text is empty, no RFID write is
                            // sent.
                            String rfidHexString = ixvodorPrinterByteHelper.toHexString(rfidContextString);
                            if (!rfidHexString.isEmpty()) {
                                if (rfidHexString.length() > 256) rfidHexString = rfidHexString.substring(0, 256);
                                rfidContentBytes = ixvodorPrinterByteHelper.HexString2Bytes(rfidHexString);
                            }
                        }

                        if (rfidContentBytes != null) {
                            ArrayList<byte[]> singleRFIDList = new ArrayList<>();
                            singleRFIDList.add(rfidContentBytes);

                            // The RFID write repeats while the answer is resend. Any other answer
                            // except no answer or an error, wait and exit included, moves on to
                            // the dot data.
                            while (responseType == ResponseType.resend) {
                                byte[] responseBytes = operate1ACommand(singleRFIDList, storageLocation);
                                ResponseResult responseResult = parsingResponseByteArray(responseBytes);
                                responseType = responseResult.responseType;
                            }

                            // continue goes straight to P_count++, so lowering P_count first
                            // repeats the same copy, handshake and RFID write included. Worked:
                            // P_count 2 drops to 1 and is raised back to 2.
                            if (responseType == ResponseType.resnull || responseType == ResponseType.error) {
                                //打印机无应答或报错，重新打印当前张
                                P_count = P_count - 1;
                                continue;
                            }

                            //复位检测
                            responseType = ResponseType.resend;
                        }
                    }

                    ArrayList<ixvodorPrinterByteArrayHelper> singleDotByteArrayList = operateHelper.getDotArrayThreadClass().getCurrDotByteArrayList().get(0);
                    if (singleDotByteArrayList != null && singleDotByteArrayList.size() > 0) {
                        // Label length in dots is the entry's rectangle value scaled by the
                        // vertical scale: index 0 when printDirect is neither 0 nor 2, and index 1
                        // otherwise.
                        float printScale = CreateH51DotArray.verticalScale;

                        int labelLength = 0;

                        if (operateHelper.getPrintDirect() != 0 && operateHelper.getPrintDirect() != 2) { //竖式
                            int heightCmdValue = operateHelper.getDotArrayThreadClass().getLabelRectangleList().get(i)[0];
                            labelLength = ixvodorPrinterManager.getInstance().MathFloat(heightCmdValue * printScale);
                        } else {//横式
                            int heightCmdValue = operateHelper.getDotArrayThreadClass().getLabelRectangleList().get(i)[1];
                            labelLength = ixvodorPrinterManager.getInstance().MathFloat(heightCmdValue * printScale);
                        }

                        boolean exitApp = false;
                        for (int n = 0; n < singleDotByteArrayList.size(); n++) {
                            ixvodorPrinterByteArrayHelper singleByte = singleDotByteArrayList.get(n);
                            // Counts down to 0 on the last block. Worked: three blocks send 2, 1
                            // and 0.
                            int remainingBlocks = singleDotByteArrayList.size() - n - 1;

                            while (responseType == ResponseType.resend) {
                                byte[] responseBytes = operate1BCommand(singleByte.getByteArray(), remainingBlocks, singleByte.getHeight(), labelLength);
                                ResponseResult responseResult = parsingResponseByteArray(responseBytes);
                                responseType = responseResult.responseType;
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

                            // While the printer asks to wait, status queries replace the block
                            // send. A resend answer during the wait is taken as still waiting, so
                            // the block is not sent again.
                            while (responseType == ResponseType.wait) {
                                byte[] responseBytes = operateShakeHand(PrintTaskState.search);
                                ResponseResult responseResult = parsingResponseByteArray(responseBytes);
                                responseType = responseResult.responseType;
                                if (responseType == ResponseType.resend) {
                                    responseType = ResponseType.wait;
                                }
                            }

                            // An exit answer does not stop the block loop: the remaining blocks
                            // still go out, and the decision is taken after the copy is counted.
                            if (responseType == ResponseType.exit) {
                                exitApp = true;
                            }

                            // Breaking here keeps responseType at no answer or error, which skips
                            // the copy count below and makes the next handshake retry or recover.
                            if (responseType == ResponseType.resnull || responseType == ResponseType.error) {
                                //打印机无应答或报错，重新打印当前张
                                P_count = P_count - 1;
                                break;
                            }

                            //复位检测
                            responseType = ResponseType.resend;
                        }

                        // Only a fully sent copy updates sendPrintNum and reports 999.
                        if (responseType != ResponseType.resnull && responseType != ResponseType.error) {
                            operateHelper.setSendPrintNum(operateHelper.getPrintCounts() * i + P_count);//已发送的打印张数
                            System.out.println("======打印第" + operateHelper.getSendPrintNum() + "张，结束======");

                            operateHelper.callbackPrinterOperateInterface(999);

                            // An exit request stops the job with -1 only while copies remain; on
                            // the last copy the job finishes normally. The cancel call sends
                            // nothing unless the helper marks the thread as stopping.
                            if (exitApp && operateHelper.getSendPrintNum() < operateHelper.getPrintListCount() * operateHelper.getPrintCounts()) {
                                System.out.println("打印机请求取消打印操作！");
                                operateCancelCommand();
                                operateHelper.callbackPrinterOperateInterface(-1);
                                return;
                            }
                        }
                    }
                }

                // Once every copy of an entry is done, the head of each producer list is removed
                // and the wait count shared with the dot array thread is lowered, which brings the
                // next entry to the front for the waits above.
                if (operateHelper.getDotArrayThreadClass().getCurrDotByteArrayList().size() > 0)
                    operateHelper.getDotArrayThreadClass().getCurrDotByteArrayList().remove(0);

                if (operateHelper.getDotArrayThreadClass().getRfidStringList().size() > 0)
                    operateHelper.getDotArrayThreadClass().getRfidStringList().remove(0);

                if (operateHelper.getDotArrayThreadClass().getRfidStorageByteTypeList().size() > 0)
                    operateHelper.getDotArrayThreadClass().getRfidStorageByteTypeList().remove(0);

                if (operateHelper.getDotArrayThreadClass().getRfidStorageLocationList().size() > 0)
                    operateHelper.getDotArrayThreadClass().getRfidStorageLocationList().remove(0);

                operateHelper.getDotArrayThreadClass().setPrintWaitCount(operateHelper.getDotArrayThreadClass().getPrintWaitCount() - 1);
            }

            // Code 0 marks a finished job, while any exception caught below reports 2 instead.
            operateHelper.callbackPrinterOperateInterface(0);
            System.out.println("打印操作完成！");
        } catch (Exception e) {
            System.out.println("发送打印操作指令异常，原因：" + e.getMessage());
            operateHelper.callbackPrinterOperateInterface(2);
        }
    }
}
