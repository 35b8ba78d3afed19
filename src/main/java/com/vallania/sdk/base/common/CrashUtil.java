/*
 * Installs CrashUncaughtHandler as the default uncaught exception handler at most once, saving the
 * prior default handler so crashes can be passed on to it, and offers a helper that pulls an
 * error-type name out of stack-trace text.
 */
package com.vallania.sdk.base.common;

import android.text.TextUtils;

import com.vallania.sdk.base.common.logging.VallaniaLog;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Crash Exception CatchUtil
 */
public final class CrashUtil {

    public Thread.UncaughtExceptionHandler defaultHandler;
    /**
     * The first start call flips it to true; later calls see true and skip, so the saved
     * defaultHandler is never replaced by the SDK's own handler.
     */
    public final AtomicBoolean started;


    public CrashUtil() {
        started = new AtomicBoolean(false);
    }
    /**
     * catch the uncaught exception
     */
    public void start() {
        try {
            if (!started.getAndSet(true)) {
                VallaniaLog.log(
                        VallaniaLog.SdkLogEvent.CUSTOM,
                        "start crash caught"
                );
                // Must be read before the replacement is set, or the saved handler would be the
                // SDK's own and a crash would loop back into it.
                defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
                Thread.setDefaultUncaughtExceptionHandler(new CrashUncaughtHandler(this));
            }
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.SdkLogEvent.CUSTOM, e);
        }
    }

    /**
     * extract error name from exception
     * @param inputStr
     * @return error name
     */
    public static String extractErrorName(String inputStr) {
        String errorName = "";
        try {
            // The lazy ".*?" makes group 0 the shortest text up to the first Exception, Error or
            // Death in any case, on one line; e.g. "Caused by: java.lang.NullPointerException: x"
            // gives "java.lang.NullPointerException" after the replacements below.
            Pattern pattern = Pattern.compile(
                    ".*?(Exception|Error|Death)", Pattern.CASE_INSENSITIVE);
            Matcher matcher = pattern.matcher(inputStr);
            if (matcher.find()) {
                errorName = matcher.group(0);
            }
            if (!TextUtils.isEmpty(errorName)) {
                return errorName.replaceAll("Caused by:", "").replaceAll(" ", "");
            }
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.SdkLogEvent.CUSTOM, "CrashUtil", e);
        }
        // Returns "" when nothing matches, or when input is null, since Pattern.matcher throws
        // then and the exception is caught.
        return errorName;
    }

}
