/*
 * Wraps a task to record how long it waited between construction and start, and how long it ran.
 * Both durations are added to process-wide atomic totals shared by every instance. The submit time
 * is taken in the constructor, so the wait reflects queue time only when the wrapper is built at
 * submission.
 */
package com.vallania.sdk.base.common.executor;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

public final class TimedRunnable implements Runnable {
    public final Runnable delegate;
    public final long submitTime;

    public static final AtomicLong totalWaitTime = new AtomicLong();

    public static final AtomicLong totalRunTime = new AtomicLong();

    public static final AtomicInteger runCount = new AtomicInteger();

    public TimedRunnable(Runnable delegate) {
        this.delegate = delegate;
        this.submitTime = System.currentTimeMillis();
    }

    @Override
    public void run() {
        long start = System.currentTimeMillis();
        long wait = start - this.submitTime;
        totalWaitTime.addAndGet(wait);

        try {
            this.delegate.run();
        } finally {
            long elapsed = System.currentTimeMillis() - start;
            totalRunTime.addAndGet(elapsed);
            int count = runCount.incrementAndGet();
            long avgWait = totalWaitTime.get() / count;
            long avgRunning = totalRunTime.get() / count;
        }

    }
}
