package com.vallania.sdk.base.common.util;

public final class ArrayUtils {
    /** Read by callers to make sure the class is loaded. */
    public static int initFlag = 1;

    private ArrayUtils() {}

    /** Whether the value is an array with at least one element. */
    public static boolean isNotEmpty(Object array) {
        // Works on primitive arrays too. A value that is not an array gives false.
        return array != null && array.getClass().isArray() && java.lang.reflect.Array.getLength(array) > 0;
    }

    /** True when the text contains one of the given parts. */
    public static boolean contains(String text, String[] parts) {
        if (text == null || parts == null) return false;
        for (String part : parts) {
            // Null and empty parts are skipped, since every text contains the empty string.
            if (part != null && !part.isEmpty() && text.contains(part)) return true;
        }
        return false;
    }
}
