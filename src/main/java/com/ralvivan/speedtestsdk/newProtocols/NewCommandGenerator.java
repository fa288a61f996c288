package com.ralvivan.speedtestsdk.newProtocols;

/**
 * The box's commands and their frames. A frame, request or reply, is
 * <pre>
 * [0] 0xDD  [1..3] 02 01 03  [4] 0  [5..6] total length, big-endian
 * [7] command byte  [8] 0  [9..] status / data (at least one byte)  then EE FF
 * </pre>
 * as BTChannel's own timeout frame {@code DD 02 01 03 00 00 0C E1 00 00 EE FF} shows. A reply
 * carries its request's command byte at [7]; on/off pairs share one command byte and differ in
 * their data byte (0x10 on, 0x20 off), which the reply repeats at [9].
 */
public enum NewCommandGenerator {
    /** The box's function register, a bit mask (reply data: 4 bytes, big-endian). */
    GetFunctionRegisterNo(0xAD),
    /** The function running on the box (reply [9]: 16 MCU update, 17 PON test, ...). */
    FunctionAsk(0xAE),
    /** Starts the MCU firmware update; data: the version byte. */
    McuUpdate(0xA3),
    BarCodePowerOn(0xEB, 0x10),
    BarCodePowerOff(0xEB, 0x20),
    /** Scans once; the reply [9..] is the code's text followed by CR LF. */
    BarCodeTrigger(0xEC),
    FlashLightPowerOn(0xE7, 0x10),
    FlashLightPowerOff(0xE7, 0x20),
    RedLightPowerOn(0xE8, 0x10),
    RedLightPowerOff(0xE8, 0x20),
    QingCheckPowerOn(0xE9, 0x10),
    QingCheckPowerOff(0xE9, 0x20),
    /** Starts the white-light check; the box acks it, and later sends QingCheckResult. */
    QingCheckStart(0xEA),
    /** Sent by the box: [9] is the check's result state, 0..7. */
    QingCheckResult(0xED),
    ScanRemoteAp(0xB1),
    GetRemoteApConnectState(0xB3);

    public static final int START = 0xDD;
    /** Header bytes before the command byte, and trailer bytes after the data. */
    public static final int HEAD_LEN = 7, TAIL_LEN = 2;

    public final byte cmd;
    private final byte[] defaultData;

    NewCommandGenerator(int cmd, int... defaultData) {
        this.cmd = (byte) cmd;
        this.defaultData = new byte[defaultData.length == 0 ? 1 : defaultData.length];
        for (int i = 0; i < defaultData.length; i++) {
            this.defaultData[i] = (byte) defaultData[i];
        }
    }

    /** This command's frame with the given data, or with its own data when none is given. */
    public byte[] genCmd(byte... data) {
        return frame(cmd, data.length == 0 ? defaultData : data);
    }

    /** A frame of the given command byte and data (one zero byte when data is empty). */
    public static byte[] frame(int cmd, byte... data) {
        if (data.length == 0) {
            data = new byte[1];
        }
        int len = HEAD_LEN + 2 + data.length + TAIL_LEN;
        byte[] f = new byte[len];
        f[0] = (byte) START;
        f[1] = 0x02;
        f[2] = 0x01;
        f[3] = 0x03;
        f[5] = (byte) (len >> 8);
        f[6] = (byte) len;
        f[7] = (byte) cmd;
        System.arraycopy(data, 0, f, 9, data.length);
        f[len - 2] = (byte) 0xEE;
        f[len - 1] = (byte) 0xFF;
        return f;
    }

    /** The total length a frame's header [0..6] announces. */
    public static int frameLength(byte[] head) {
        return ((head[5] & 0xFF) << 8) | (head[6] & 0xFF);
    }
}
