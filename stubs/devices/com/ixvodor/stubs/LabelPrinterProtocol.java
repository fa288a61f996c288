// Stand-in for a label printer's print protocol: takes the bytes the printer receives and answers by its model's protocol.
package com.ixvodor.stubs;

import org.anarres.lzo.LzoDecompressor1x_safe;
import org.anarres.lzo.lzo_uintp;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * The printer side of one model. New-protocol models (C18, CS18, CP50, H51, P20, P31, P51, TP60,
 * WD/HS50/DS50) take "66 lenLo lenHi cmd ... sum" frames and answer each with a 37-byte status
 * frame; the others (P30, P50, H50, P1200, P70, P70S...) take "66 len tag ... sum" frames, and
 * the raster as "66 AB lenLo lenHi data" placed at the row its "66 0A AA" frame gives, answered
 * "66 04 tag status". The raster of each label it is sent is kept, decompressed and in row order.
 */
public class LabelPrinterProtocol {

    /** One printed label: rows of 1-bit dots, leftmost dot in the top bit. */
    public static class Raster {
        public final int widthBytes;
        public final List<byte[]> rows;

        Raster(List<byte[]> rows) {
            this.rows = rows;
            int width = 0;
            for (byte[] row : rows) width = Math.max(width, row.length);
            this.widthBytes = width;
        }

        public boolean isDot(int x, int y) {
            byte[] row = rows.get(y);
            return x / 8 < row.length && (row[x / 8] & (0x80 >> (x % 8))) != 0;
        }

        public int dotCount() {
            int count = 0;
            for (byte[] row : rows) for (byte b : row) count += Integer.bitCount(b & 0xFF);
            return count;
        }
    }

    private final String name;
    private final boolean isNewProtocol;
    private final boolean isCompressed;
    private final boolean isWordSwapped;
    private final ByteArrayOutputStream pending = new ByteArrayOutputStream();
    private final List<byte[]> frames = new ArrayList<>();
    private final List<Raster> labels = new ArrayList<>();
    private final List<int[]> statusQueue = new ArrayList<>();
    private List<byte[]> currentRows = new ArrayList<>();
    private int state = 0;
    private int oldStatus = 0;
    private int busyPolls = 0;
    private String paperName = null;
    private int paperCount = 0;
    private int top = 0;
    private int rows = 0;
    private int darkness = -1;
    private int cutOption = -1;
    private ByteArrayOutputStream firmware;
    private byte[] firmwareImage;

    public LabelPrinterProtocol(String name) {
        this.name = name;
        String n = name.toLowerCase(Locale.US);
        isNewProtocol = n.startsWith("c18") || n.startsWith("cs18") || n.startsWith("cp50") || n.startsWith("h51")
                || n.startsWith("p20") || n.startsWith("p31") || n.startsWith("p51") || n.startsWith("tp60")
                || n.startsWith("wd") || n.startsWith("hs50") || n.startsWith("ds50");
        isCompressed = isNewProtocol || n.startsWith("p70");
        isWordSwapped = isCompressed && !n.startsWith("cp50");
    }

    public String getName() {
        return name;
    }

    /**
     * Takes bytes as they arrive; returns the replies to the frames they complete (maybe none).
     */
    public synchronized byte[] receive(byte[] data, int offset, int length) {
        pending.write(data, offset, length);
        ByteArrayOutputStream replies = new ByteArrayOutputStream();
        byte[] buffer = pending.toByteArray();
        int start = 0;
        while (start < buffer.length) {
            if (buffer[start] != 0x66) { // line noise, or the 4-zero serial probe
                start++;
                continue;
            }
            int frameLength = frameLength(buffer, start);
            if (frameLength < 0 || start + frameLength > buffer.length) break;
            byte[] frame = Arrays.copyOfRange(buffer, start, start + frameLength);
            start += Math.max(frameLength, 1);
            if (frameLength < (isNewProtocol ? 5 : 4)) continue;
            frames.add(frame);
            byte[] reply = isNewProtocol ? onNewFrame(frame) : onOldFrame(frame);
            replies.write(reply, 0, reply.length);
        }
        pending.reset();
        pending.write(buffer, start, buffer.length - start);
        return replies.toByteArray();
    }

    private int frameLength(byte[] b, int start) {
        if (isNewProtocol || (b.length > start + 1 && (b[start + 1] & 0xFF) == 0xAB)) {
            if (b.length < start + 4) return -1;
            return isNewProtocol ? (b[start + 1] & 0xFF) | (b[start + 2] & 0xFF) << 8 : (b[start + 2] & 0xFF) | (b[start + 3] & 0xFF) << 8;
        }
        return b.length < start + 2 ? -1 : b[start + 1] & 0xFF;
    }

    private static boolean isSumValid(byte[] frame) {
        int sum = 0;
        for (byte b : frame) sum += b;
        return (sum & 0xFF) == 0;
    }

    //region new protocol
    private byte[] onNewFrame(byte[] f) {
        if (!isSumValid(f)) return status(f[3], 0x40, state); // resend
        int[] queued = statusQueue.isEmpty() ? new int[]{0, state} : statusQueue.remove(0);
        // A frame asked again is not taken; one refused for a fault begins its label anew.
        boolean isFault = (queued[0] & 0x3F) != 0 && queued[0] != 0x10;
        if ((queued[0] & 0x40) != 0 || isFault) {
            if (isFault && f[3] == 0x1B) currentRows = new ArrayList<>();
            return status(f[3], queued[0], queued[1]);
        }
        int sub = f[4] & 0xFF;
        switch (f[3]) {
            case 0x10:
                if (sub == 1) state = 1;
                if (sub == 2) state = 0;
                if (sub == 3) currentRows = new ArrayList<>();
                break;
            case 0x1B:
                int chunkRows = u16(f, 13);
                top = currentRows.size();
                addRows(Arrays.copyOfRange(f, 17, f.length - 1), chunkRows);
                if (f[15] == 0) finishLabel();
                break;
            case 0x1C:
                if (sub == 1) darkness = f[5] & 0xFF;
                if (sub == 2) cutOption = f[5] & 0xFF;
                break;
            case 0x1D:
                if (!onFirmwareFrame(sub, f)) return status(f[3], 0x0F, state);
                break;
        }
        return status(f[3], queued[0], queued[1]);
    }

    private boolean onFirmwareFrame(int step, byte[] f) {
        if (step == 0) {
            firmware = new ByteArrayOutputStream();
            return true;
        }
        if (firmware == null) return false;
        if (step == 1) {
            firmware.write(f, 7, f.length - 8);
            return true;
        }
        byte[] image = firmware.toByteArray();
        int sum = 0;
        for (byte b : image) sum += b & 0xFF;
        firmware = null;
        if (sum != ((f[5] & 0xFF) | (f[6] & 0xFF) << 8 | (f[7] & 0xFF) << 16 | (f[8] & 0xFF) << 24)) return false;
        firmwareImage = image;
        return true;
    }

    private static byte[] status(byte command, int flags, int state) {
        byte[] reply = new byte[37];
        reply[0] = 0x66;
        reply[1] = 37;
        reply[3] = command;
        reply[4] = (byte) flags;
        reply[35] = (byte) (state << 5);
        int sum = 0;
        for (int i = 0; i < 36; i++) sum += reply[i];
        reply[36] = (byte) -sum;
        return reply;
    }
    //endregion

    //region old protocol
    private byte[] onOldFrame(byte[] f) {
        int tag = (f[1] & 0xFF) == 0xAB ? 0xAB : f.length > 2 ? f[2] & 0xFF : 0;
        if (tag != 0xAB && !isSumValid(f)) return new byte[]{0x66, 4, (byte) tag, 1};
        switch (tag) {
            case 0xA1:
                return new byte[]{0x66, 4, (byte) 0xA1, (byte) oldStatus};
            case 0xA2:
                return shakeHandReply();
            case 0xA3:
                darkness = f[3] & 0xFF;
                break;
            case 0xA4:
                cutOption = f[3] & 0xFF;
                break;
            case 0xAE:
                if (busyPolls > 0) {
                    busyPolls--;
                    return new byte[]{0x66, 4, (byte) 0xAE, 1};
                }
                break;
            case 0xAA:
                top = u16(f, 4);
                rows = u16(f, 7);
                break;
            case 0xAB:
                addRows(Arrays.copyOfRange(f, 4, f.length), rows);
                top += rows;
                break;
            case 0xAD:
                finishLabel();
                if (paperCount > 0) paperCount--;
                break;
        }
        return new byte[]{0x66, 4, (byte) tag, 0};
    }

    private byte[] shakeHandReply() {
        byte[] reply = new byte[26];
        reply[0] = 0x66;
        reply[1] = 26;
        reply[2] = (byte) 0xA2;
        if (paperName == null) {
            reply[5] = (byte) 0xFF;
        } else {
            byte[] nameBytes = paperName.getBytes(java.nio.charset.StandardCharsets.US_ASCII);
            reply[5] = (byte) nameBytes.length;
            System.arraycopy(nameBytes, 0, reply, 6, Math.min(14, nameBytes.length));
            reply[20] = (byte) paperCount;
            reply[21] = (byte) (paperCount >> 8);
        }
        int sum = 0;
        for (int i = 0; i < 25; i++) sum += reply[i];
        reply[25] = (byte) -sum;
        return reply;
    }

    //endregion

    private void addRows(byte[] data, int rowCount) {
        byte[] raw = isCompressed ? decompress(data) : data;
        if (isWordSwapped)
            for (int i = 1; i < raw.length; i += 2) {
                byte t = raw[i - 1];
                raw[i - 1] = raw[i];
                raw[i] = t;
            }
        if (rowCount <= 0) return;
        int rowBytes = raw.length / rowCount;
        while (currentRows.size() < top + rowCount) currentRows.add(new byte[rowBytes]);
        for (int r = 0; r < rowCount; r++)
            currentRows.set(top + r, Arrays.copyOfRange(raw, r * rowBytes, (r + 1) * rowBytes));
    }

    private void finishLabel() {
        labels.add(new Raster(currentRows));
        currentRows = new ArrayList<>();
    }

    private static byte[] decompress(byte[] data) {
        byte[] out = new byte[1 << 18];
        lzo_uintp length = new lzo_uintp(out.length);
        int result = new LzoDecompressor1x_safe().decompress(data, 0, data.length, out, 0, length);
        if (result != 0) throw new IllegalStateException("LZO data rejected: " + result);
        return Arrays.copyOf(out, length.value);
    }

    private static int u16(byte[] f, int index) {
        return (f[index] & 0xFF) | (f[index + 1] & 0xFF) << 8;
    }

    //region state for tests
    /**
     * Answers the next new-protocol frame with this byte 4 (0x80 busy, 0x40 resend, 1..0x0F fault,
     * 0x10 exit) and state (1 paused, 3 exit); a frame answered resend or fault is not taken.
     */
    public synchronized void queueStatus(int flags, int state) {
        statusQueue.add(new int[]{flags, state});
    }

    /** Old protocol: the status the A1 check reports, and how many polls answer busy. */
    public synchronized void setOldStatus(int status, int busyPolls) {
        this.oldStatus = status;
        this.busyPolls = busyPolls;
    }

    /** Old protocol: the loaded paper the handshake reports (null: none reported). */
    public synchronized void setPaper(String paperName, int paperCount) {
        this.paperName = paperName;
        this.paperCount = paperCount;
    }

    public synchronized List<Raster> getLabels() {
        return new ArrayList<>(labels);
    }

    public synchronized List<byte[]> getFrames() {
        return new ArrayList<>(frames);
    }

    public synchronized int getDarkness() {
        return darkness;
    }

    public synchronized int getCutOption() {
        return cutOption;
    }

    public synchronized byte[] getFirmwareImage() {
        return firmwareImage;
    }
    //endregion
}
