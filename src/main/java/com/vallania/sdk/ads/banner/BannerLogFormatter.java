package com.vallania.sdk.ads.banner;

/**
 * Joins a log message with the value or failure it tells of.
 */
public final class BannerLogFormatter {
    private BannerLogFormatter() {}

    /**
     * A null value prints as "null"; format and concat give the same string.
     */
    public static String format(String message, Object value) {
        return message + value;
    }

    public static String concat(String message, Object value) {
        return message + value;
    }
}
