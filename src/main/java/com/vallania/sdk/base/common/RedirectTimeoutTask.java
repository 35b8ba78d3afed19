/*
 * Run when a redirect resolve takes too long: marks the given task as timed out, then calls its
 * onCancelled.
 */
package com.vallania.sdk.base.common;

import com.vallania.sdk.base.common.logging.VallaniaLog;

/**
 * Cancel task once timeout
 */
public final class RedirectTimeoutTask implements Runnable {
    public final UrlRedirectTask task;

    public RedirectTimeoutTask(UrlRedirectTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "Redirect Timeout, current url = " + task.url);
        // Set first, so the flag is already true when onCancelled runs.
        task.timedOut = true;
        task.onCancelled();
    }
}
