/*
 * Dispatches tasks through an Android Handler supplied by a subclass. Each override first calls
 * the base class to set or clear a CancellableRunnable's flag. It then posts, delays or removes
 * the runnable on that handler, converting the delay to milliseconds.
 */
package io.bidmachine.rendering.utils.taskmanager;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.TimeUnit;

public abstract class HandlerExecutor extends AbstractTaskExecutor {

    protected abstract Handler getHandler();

    protected boolean isOnHandlerThread() {
        return Looper.myLooper() == getHandler().getLooper();
    }

    @Override
    public void cancel(Runnable runnable) {
        super.cancel(runnable);
        getHandler().removeCallbacks(runnable);
    }

    @Override
    public void execute(Runnable runnable) {
        super.execute(runnable);
        // When already on the handler's looper thread, the task runs at once and synchronously
        // instead of being queued behind pending messages.
        if (isOnHandlerThread()) {
            runnable.run();
        } else {
            getHandler().post(runnable);
        }
    }

    @Override
    public void schedule(Runnable runnable, long delay, TimeUnit timeUnit) {
        super.schedule(runnable, delay, timeUnit);
        getHandler().postDelayed(runnable, timeUnit.toMillis(delay));
    }
}
