/*
 * Posts tasks to a main-looper Handler; they run later on the UI thread in post order, from any
 * caller.
 */
package com.vallania.sdk.base.common.executor;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

/**
 * Runs tasks on the main thread.
 */
public final class MainThreadExecutor implements Executor {
    public final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public void execute(Runnable task) {
        handler.post(task);
    }
}
