package com.vallania.sdk.base.common;

import com.vallania.sdk.track.TrackEventData;
import com.vallania.sdk.track.TrackManager;

/**
 * Reports one SDK crash as a "crash" tracking event with its stack trace.
 */
public final class CrashReportTask implements Runnable {
    public final String stackTrace;

    /**
     * The trace is sent whole as stack_trace, and error_name is taken from it by CrashUtil.
     */
    public CrashReportTask(String stackTrace) {
        this.stackTrace = stackTrace;
    }

    @Override
    public void run() {
        TrackManager.getInstance().track(new TrackEventData(null, "crash")
                .putData("error_name", CrashUtil.extractErrorName(stackTrace))
                .putData("stack_trace", stackTrace));
    }
}
