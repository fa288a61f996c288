package com.ixvodor.wewinprinter_utils;

import java.util.Locale;

/**
 * Tells whether the SDK's own texts are shown in Chinese.
 */
public class ixvodorPrinterLanguageHelper {

    private static final ixvodorPrinterLanguageHelper instance = new ixvodorPrinterLanguageHelper();

    public static ixvodorPrinterLanguageHelper getInstance() {
        return instance;
    }

    public boolean isChineseLanguage() {
        return Locale.getDefault().getLanguage().equals(Locale.CHINESE.getLanguage());
    }
}
