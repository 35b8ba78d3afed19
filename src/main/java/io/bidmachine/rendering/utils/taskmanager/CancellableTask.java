/*
 * Runnable with an atomic cancelled flag. The final run checks the flag and skips doRun when it is
 * set, so cancelling only takes effect before run starts.
 */
package io.bidmachine.rendering.utils.taskmanager;

import io.bidmachine.util.CancellableRunnable;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class CancellableTask implements Runnable, CancellableRunnable {

    private final AtomicBoolean cancelled = new AtomicBoolean(false);

    @Override
    public void setCancelled(boolean cancel) {
        cancelled.set(cancel);
    }

    public boolean isCancelled() {
        return cancelled.get();
    }

    @Override
    public final void run() {
        if (isCancelled()) return;
        doRun();
    }

    public abstract void doRun();
}
