/*
 * Small null and number helpers.
 */
package com.vallania.sdk.base.common.util;

public final class ObjectUtils {
    private ObjectUtils() {}

    public static boolean isNull(Object value) {
        return value == null;
    }

    public static int toIntOr(Object value, int fallback) {
        try {
            // Numbers are truncated by intValue; anything else goes through its string form, so
            // null, "abc" or "3.5" give the fallback.
            return value instanceof Number ? ((Number) value).intValue() : Integer.parseInt(String.valueOf(value));
        } catch (Exception e) {
            return fallback;
        }
    }
}
