/*
 * LogD uses the DEVELOP event, which any level above ERROR prints; LogE uses
 * CUSTOM_WITH_THROWABLE, an error event, so it also prints at ERROR.
 */
package com.vallania.sdk.base.common.logging.log;

import com.vallania.sdk.base.common.logging.VallaniaLog;

/**
 * Developer log lines, printed at the DEVELOP level of VallaniaLog.
 */
public final class DeveloperLog {
    private DeveloperLog() {}

    public static void LogD(String message) {
        VallaniaLog.log(VallaniaLog.SdkLogEvent.DEVELOP, message);
    }

    public static void LogD(String tag, String message) {
        VallaniaLog.log(VallaniaLog.SdkLogEvent.DEVELOP, tag, message);
    }

    public static void LogE(String message) {
        VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM_WITH_THROWABLE, message);
    }
}
