package com.vallania.sdk.base.common;

public final class LogMessageFormatter {
    private LogMessageFormatter() {}

    /** "tag scene message" as one log line. */
    public static String format(String tag, String scene, String message) {
        // The parts are joined with no separator: format("A", "B", "C") gives "ABC".
        return tag + scene + message;
    }
}
