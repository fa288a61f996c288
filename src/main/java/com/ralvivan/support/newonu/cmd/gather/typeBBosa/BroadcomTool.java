package com.ralvivan.support.newonu.cmd.gather.typeBBosa;

import android.text.TextUtils;

import com.ralvivan.support.newonu.cmd.util.BaseOnuTool;

import java.text.ParseException;
import java.util.Locale;

/** Reading the replies of the Broadcom-based ONU's CLI. */
class BroadcomTool extends BaseOnuTool {

    /** True unless a line of the reply reports an error or a failure. */
    static <V> V retStandardParse(String str) {
        boolean ok = true;
        if (str != null) {
            for (String s : str.split("\r\n")) {
                String line = s.trim().toLowerCase(Locale.ENGLISH);
                ok &= !line.startsWith("error") && !line.startsWith("fail");
            }
        }
        return (V) Boolean.valueOf(ok);
    }

    /** True when the command printed nothing, the CLI's way of accepting a value. */
    static <V> V retEmptyParse(String str) {
        return (V) Boolean.valueOf(str == null || str.trim().isEmpty());
    }

    /** "00-1A-2B-3C-4D-5E", "001a.2b3c.4d5e" or "001A2B3C4D5E" as "00:1a:2b:3c:4d:5e". */
    static String parseEponMac(String mac) {
        String hex = mac.replaceAll("[^0-9A-Fa-f]", "").toLowerCase(Locale.ENGLISH);
        if (hex.length() != 12) {
            throw new IllegalArgumentException("not a MAC address: " + mac);
        }
        return hex.replaceAll("(..)(?!$)", "$1:");
    }

    /** The value of the first "label: value" line; a reply without it does not parse. */
    static String labelValue(String str, String label) throws ParseException {
        String text = checkReply(str);
        for (String s : text.split("\r\n")) {
            if (s.contains(label + ":")) {
                return getValue(s, ":");
            }
        }
        throw new ParseException("no " + label + " in the reply", 0);
    }

    /** The reply as the one value it holds; an empty reply or an error does not parse. */
    static String checkReply(String str) throws ParseException {
        if (TextUtils.isEmpty(str)) {
            throw new ParseException("命令没有返回", 0);
        }
        if (!(Boolean) retStandardParse(str)) {
            throw new ParseException(str.trim(), 0);
        }
        return str.trim();
    }

    /** The constant whose ordinal the number is; fallback for another number. */
    static <E extends Enum<E>> E code(String number, E[] values, E fallback) throws ParseException {
        if (!isNumber(number)) {
            throw new ParseException("not a code: " + number, 0);
        }
        int n = Integer.parseInt(number);
        return n >= 0 && n < values.length ? values[n] : fallback;
    }
}
