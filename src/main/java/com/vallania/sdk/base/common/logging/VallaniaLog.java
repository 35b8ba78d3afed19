/*
 * Each call joins its parts into one line and hands it to a LogcatWriter, tagged with the event's
 * enum class and name, after checking the static level.
 */
package com.vallania.sdk.base.common.logging;

import android.util.Log;

/**
 * SDK log: each call names an event and its parts, printed through the LogPrinter when the level
 * set at init lets it through.
 */
public final class VallaniaLog {

    public enum LogLevel { NONE, ERROR, INFO, DEBUG, DEVELOP }

    public enum AdLogEvent { CUSTOM, CUSTOM_WITH_THROWABLE, REQUESTED, RESPONSE_RECEIVED }

    public enum SdkLogEvent { INIT_STARTED, INIT_FINISHED, INIT_FAILED, DEVELOP, CUSTOM }

    /**
     * Nothing prints until setLogLevel raises this; a null level is stored as NONE.
     */
    private static volatile LogLevel logLevel = LogLevel.NONE;
    private static final LogPrinter printer = new LogcatWriter();

    private VallaniaLog() {}

    public static void setLogLevel(LogLevel level) {
        logLevel = level == null ? LogLevel.NONE : level;
    }

    public static LogLevel getLogLevel() {
        return logLevel;
    }

    public static void log(Enum<?> event, Object... parts) {
        boolean error = event == AdLogEvent.CUSTOM_WITH_THROWABLE || event == SdkLogEvent.INIT_FAILED;
        // ERROR lets through only the two error events; INFO, DEBUG and DEVELOP all pass every
        // event alike.
        if (logLevel == LogLevel.NONE || (logLevel == LogLevel.ERROR && !error)) {
            return;
        }
        StringBuilder sb = new StringBuilder();
        for (Object part : parts) {
            if (sb.length() > 0) sb.append(' ');
            // Parts are joined by single spaces, and a Throwable becomes its stack trace, so
            // ("failed", e) prints the text and then the trace.
            sb.append(part instanceof Throwable ? Log.getStackTraceString((Throwable) part) : String.valueOf(part));
        }
        printer.print(event.getDeclaringClass().getSimpleName(), event.name(), null, sb.toString());
    }
}
