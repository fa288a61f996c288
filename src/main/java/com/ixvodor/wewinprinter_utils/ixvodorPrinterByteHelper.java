package com.ixvodor.wewinprinter_utils;

import java.nio.charset.Charset;

/**
 * Byte and hex conversions used to build printer frames.
 */
public class ixvodorPrinterByteHelper {

    private static final Charset TEXT_CHARSET = Charset.forName("GBK");

    /**
     * Big-endian hex of a value, padded to an even number of digits (300 gives "012C").
     */
    public static String Integer2HexString(int value) {
        String hex = Integer.toHexString(value).toUpperCase();
        return hex.length() % 2 == 0 ? hex : "0" + hex;
    }

    /**
     * Bytes of a big-endian hex string ("012C" gives 01 2C).
     */
    public static byte[] HexString2Bytes(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++)
            bytes[i] = HexStringUnite2Bytes(hex.charAt(2 * i), hex.charAt(2 * i + 1));
        return bytes;
    }

    /**
     * Joins two hex digits into one byte ('A','B' gives 0xAB).
     */
    public static byte HexStringUnite2Bytes(char high, char low) {
        return (byte) ((Character.digit(high, 16) << 4) | Character.digit(low, 16));
    }

    /**
     * Hex of a text's bytes in the printer's charset.
     */
    public static String toHexString(String text) {
        return Bytes2HexString(text.getBytes(TEXT_CHARSET));
    }

    public static String Bytes2HexString(byte[] bytes) {
        StringBuilder builder = new StringBuilder();
        for (byte b : bytes)
            builder.append(String.format("%02X", b & 0xFF));
        return builder.toString();
    }

    /**
     * Text of a hex string's bytes in the printer's charset; the reverse of toHexString.
     */
    public static String decode(String hex) {
        return new String(HexString2Bytes(hex), TEXT_CHARSET);
    }

    public static byte[] byteArrayMerger(byte[] first, byte[] second) {
        byte[] merged = new byte[first.length + second.length];
        System.arraycopy(first, 0, merged, 0, first.length);
        System.arraycopy(second, 0, merged, first.length, second.length);
        return merged;
    }
}
