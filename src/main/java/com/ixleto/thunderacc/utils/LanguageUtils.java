/*
 * Reads the device's default locale on every call, so a change of system language takes effect at
 * the next call.
 */
package com.ixleto.thunderacc.utils;

import java.util.Locale;

public class LanguageUtils {

    public static boolean isChinese() {
        // Matches on the language code only, so every Chinese region counts.
        return "zh".equals(Locale.getDefault().getLanguage());
    }

    /**
     * The language the server answers in: "zh" for Chinese, "en" for every other locale.
     */
    public static String getDisplayLanguage() {
        return isChinese() ? "zh" : "en";
    }
}
