/*
 * Rejection handler installed on the core request pool. It logs each refused task and calls
 * onRejected when the task is a RejectableRunnable; any other refused task is dropped.
 */
package com.vallania.sdk.base.common.executor;

import com.vallania.sdk.base.common.logging.VallaniaLog;

import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;

public final class CoreRejectedExecutionHandler implements RejectedExecutionHandler {
    @Override
    public void rejectedExecution(Runnable task, ThreadPoolExecutor executor) {
        VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "core execute rejected");
        if (task instanceof RejectableRunnable) {
            ((RejectableRunnable) task).onRejected();
        }
    }
}
