package com.ralvivan.support.newonu.cmd.util;

/** Helpers that every ONU family's commands share. */
public class BaseOnuTool {

    /** The text after the first separator, trimmed; "" when the line has no separator. */
    public static String getValue(String line, String sep) {
        int i = line.indexOf(sep);
        return i < 0 ? "" : line.substring(i + sep.length()).trim();
    }

    /** True for a whole number such as "0", "99" or "-1". */
    public static boolean isNumber(String str) {
        return str != null && str.matches("-?\\d+");
    }

    /** Returns the parameters, or throws when fewer than count were given. */
    public static Object[] checkParams(int count, Object... params) {
        if (params == null || params.length < count) {
            throw new IllegalArgumentException("need " + count + " parameter(s)");
        }
        return params;
    }

    /** A single CLI argument: it may hold no whitespace or control character. */
    public static String cliArg(String value) {
        String s = String.valueOf(value);
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (Character.isWhitespace(c) || Character.isISOControl(c)) {
                throw new IllegalArgumentException("value must not contain whitespace or control characters");
            }
        }
        return s;
    }
}
