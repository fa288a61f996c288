/*
 * Uploads a firmware image on its own thread in three steps: a start frame carrying the image
 * length, numbered data frames of up to 1000 bytes, and an end frame carrying the byte sum. Every
 * frame goes through send, which frames and retries it, and the first step that fails stops the
 * upload. The helper's updating flag stays set for the whole run. Before the listener hears
 * success or failure, that flag is cleared and connection checking is set unpaused.
 */
package com.ixvodor.wewinprinter_api.printer;

import com.ixvodor.wewinprinter_api.ixvodorPrinterOperateAPI;
import com.ixvodor.wewinprinter_api.ixvodorPrinterOperateHelper;

/**
 * C18固件升级线程：用新版协议的0x1D指令发送升级文件（开始、分包数据、结束校验）
 */
class UpdateC18PrinterFirmware extends Thread {

    /**
     * Image bytes per data frame; a frame stays under the 1 KB the connection writes at once.
     */
    private static final int PACKET_SIZE = 1000;

    private final ixvodorPrinterOperateHelper operateHelper;
    private final byte[] firmware;
    private final ixvodorPrinterOperateAPI.IPrinterUpdateFirmwareInterface listener;

    public UpdateC18PrinterFirmware(ixvodorPrinterOperateHelper operateHelper, byte[] firmware, ixvodorPrinterOperateAPI.IPrinterUpdateFirmwareInterface listener) {
        this.operateHelper = operateHelper;
        this.firmware = firmware;
        this.listener = listener;
    }

    @Override
    public void run() {
        boolean isSuccess = false;
        operateHelper.setUpdatingFirmware(true);
        try {
            // A null or empty image skips straight to failure. The length goes out as 4
            // little-endian bytes, so 2500 becomes C4 09 00 00.
            if (firmware != null && firmware.length > 0 && send(0, littleEndian(firmware.length, 4))) {
                // Ceiling division: 2500 bytes gives (2500 + 999) / 1000 = 3 packets, the last
                // holding 500 bytes.
                int packets = (firmware.length + PACKET_SIZE - 1) / PACKET_SIZE;
                int sent = 0;
                while (sent < packets) {
                    int offset = sent * PACKET_SIZE;
                    int size = Math.min(PACKET_SIZE, firmware.length - offset);
                    byte[] param = new byte[2 + size];
                    System.arraycopy(littleEndian(sent, 2), 0, param, 0, 2);
                    System.arraycopy(firmware, offset, param, 2, size);
                    // Leaving here keeps sent below packets, so the end frame is never sent.
                    if (!send(1, param)) break;
                    sent++;
                    // Integer percent: after packet 1 of 3 the listener gets 33, after the last
                    // 100.
                    if (listener != null) listener.OnPrinterUpdateFirmwareProgressEvent(sent * 100 / packets);
                }
                int sum = 0;
                // Masking adds each byte as 0..255, so bytes with the high bit set do not lower
                // the sum.
                for (byte b : firmware) sum += b & 0xFF;
                isSuccess = sent == packets && send(2, littleEndian(sum, 4));
            }
        } catch (Exception e) {
            // The exception is caught so the flags below are still reset and the listener hears
            // failure.
            System.out.println("升级打印机固件异常，原因：" + e.getMessage());
        }
        operateHelper.setUpdatingFirmware(false);
        operateHelper.setPausedCheckConnection(false);
        if (listener == null) return;
        if (isSuccess) listener.OnPrinterUpdateFirmwareSuccessEvent();
        else listener.OnPrinterUpdateFirmwareFailedEvent();
    }

    /**
     * Sends "66 lenLo lenHi 1D step param sum" up to 3 times, until a status reply without fault.
     */
    private boolean send(int step, byte[] param) {
        // Six bytes of overhead: header, two length bytes, command, step and checksum.
        byte[] frame = new byte[6 + param.length];
        frame[0] = 0x66;
        // The length counts the whole frame, checksum included: a 1002-byte param gives 1008, sent
        // as F0 03.
        System.arraycopy(littleEndian(frame.length, 2), 0, frame, 1, 2);
        frame[3] = 0x1D;
        frame[4] = (byte) step;
        System.arraycopy(param, 0, frame, 5, param.length);
        frame[frame.length - 1] = operateHelper.getCheckNum(frame);
        for (int attempt = 0; attempt < 3; attempt++) {
            // sendMessage itself resends once on a null reply while connected, so one attempt may
            // send the frame twice.
            byte[] reply = operateHelper.sendMessage(frame, 0, true, 5000);
            if (reply != null && reply.length >= 36 && reply[4] == 0) return true;
        }
        return false;
    }

    private static byte[] littleEndian(int value, int size) {
        byte[] bytes = new byte[size];
        for (int i = 0; i < size; i++) bytes[i] = (byte) (value >> (8 * i));
        return bytes;
    }
}
