/*
 * HandlerExecutor on one static main-looper Handler, shared by all instances, so every task runs
 * on the main thread.
 */
package io.bidmachine.rendering.utils.taskmanager;

import android.os.Handler;
import android.os.Looper;

public class MainThreadExecutor extends HandlerExecutor {

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    protected Handler getHandler() {
        return mainHandler;
    }
}
