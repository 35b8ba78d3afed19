package com.vallania.sdk.base.common.executor;

import com.vallania.sdk.base.common.logging.VallaniaLog;

import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * Logs every task the work pool refuses; only RejectableRunnable tasks get an onRejected callback,
 * others are dropped without any exception.
 */
public final class TrackerRejectedExecutionHandler implements RejectedExecutionHandler {
    @Override
    public void rejectedExecution(Runnable task, ThreadPoolExecutor executor) {
        VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "Tracker execute rejected");
        if (task instanceof RejectableRunnable) {
            ((RejectableRunnable) task).onRejected();
        }
    }
}
