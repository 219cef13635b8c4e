package com.quavidex.wifiaudio.utils;

public class StringUtil {

    /** True for null, "" and the literal "null" that JSON and UPnP answers carry for a missing value. */
    public static boolean isEmpty(String str) {
        // Whitespace-only counts as empty; only the exact lowercase "null" matches, untrimmed.
        return str == null || str.trim().length() == 0 || "null".equals(str);
    }
}
