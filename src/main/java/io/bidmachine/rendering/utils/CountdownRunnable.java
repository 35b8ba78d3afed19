/*
 * Runs the wrapped task once run has been called count times, then again on every later call as
 * the counter keeps falling.
 */
package io.bidmachine.rendering.utils;

import java.util.concurrent.atomic.AtomicInteger;

public class CountdownRunnable implements Runnable {

    private final Runnable task;
    private final AtomicInteger remaining;

    public CountdownRunnable(int count, Runnable task) {
        this.task = task;
        remaining = new AtomicInteger(count);
    }

    @Override
    public void run() {
        if (remaining.decrementAndGet() > 0) {
            return;
        }
        task.run();
    }
}
