/*
 * Stores String settings in the private "config" preferences file; setConfig uses apply, which
 * changes the in-memory value at once and writes to disk asynchronously.
 */
package com.ralvivan.qinghecha.berry.utils;

import android.content.Context;

/**
 * The app's settings, kept in its shared preferences.
 */
public class UnitTool {
    private static final String PREFS = "config";

    public static String getConfig(Context context, String key, String defValue) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(key, defValue);
    }

    public static void setConfig(Context context, String key, String value) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }
}
