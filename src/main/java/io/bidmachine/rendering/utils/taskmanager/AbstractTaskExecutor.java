/*
 * Base TaskExecutor that only touches the cancelled flag of a CancellableRunnable: cancel sets it,
 * while execute and schedule clear it, and none of them runs anything. Subclasses call super first
 * and then do the real dispatch. executeDelayed goes through ExecutorHelper to schedule with the
 * delay read as milliseconds.
 */
package io.bidmachine.rendering.utils.taskmanager;

import io.bidmachine.util.CancellableRunnable;

import java.util.concurrent.TimeUnit;

public abstract class AbstractTaskExecutor implements TaskExecutor {

    @Override
    public void cancel(Runnable runnable) {
        dispatch(runnable, true);
    }

    @Override
    public void execute(Runnable runnable) {
        dispatch(runnable, false);
    }

    @Override
    public void schedule(Runnable runnable, long delay, TimeUnit timeUnit) {
        dispatch(runnable, false);
    }

    @Override
    public void executeDelayed(Runnable runnable, long delay) {
        ExecutorHelper.scheduleOn(this, runnable, delay);
    }


    /**
     * Runnables that are not CancellableRunnable are left alone, and any Throwable from
     * setCancelled is swallowed so the caller's dispatch goes on.
     */
    private void dispatch(Runnable runnable, boolean cancel) {
        try {
            if (runnable instanceof CancellableRunnable) {
                CancellableRunnable cancellable = (CancellableRunnable) runnable;
                cancellable.setCancelled(cancel);
            }
        } catch (Throwable ignored) {
        }
    }
}
