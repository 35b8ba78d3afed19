/*
 * Owns the shared thread pools as static fields, together with the helpers that submit work to
 * them. A static initializer builds default pools on class load without querying memory.
 * initExecutors can be called again with an ExecutorConfig to replace the component, core request,
 * work and io pools; the single-thread light executor is kept once it exists. executeLight and
 * executeComponent queue tasks only when called on the main thread and otherwise run them inline.
 * Every task passed to these helpers is wrapped in a TimedRunnable.
 */
package com.vallania.sdk.base.common.executor;

import android.content.Context;
import android.os.Looper;

import com.vallania.sdk.base.common.AppContextHolder;
import com.vallania.sdk.base.common.logging.VallaniaLog;
import com.vallania.sdk.base.common.util.DeviceUtils;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public abstract class ExecutorManager {
    public static ThreadPoolExecutor componentExecutor;
    public static ThreadPoolExecutor coreRequestExecutor;
    public static ThreadPoolExecutor workExecutor;
    public static ThreadPoolExecutor ioExecutor;
    public static volatile ExecutorService lightExecutor;

    static {
        // Passing false skips the memory lookup. Unless MemoryHolder was already filled, the
        // default sizing therefore adds no memory bonus.
        initExecutors(null, false);
    }

    public static void initExecutors(ExecutorConfig config, boolean allowMemoryCheck) {
        // Any throwable is swallowed. A failure partway leaves the earlier pools replaced and the
        // later fields at their previous values, which are null on first load.
        try {
            if (config == null) {
                if (allowMemoryCheck && MemoryHolder.totalMemory <= 0) {
                    Context ctx = AppContextHolder.getInstance().getContext();
                    MemoryHolder.totalMemory = DeviceUtils.getTotalMemory(ctx);
                }
                int cpuCount = Runtime.getRuntime().availableProcessors();
                int baseThreads = Math.max(4, cpuCount);
                long mem = MemoryHolder.totalMemory;
                int extra = 0;
                if (mem > 0 && mem > 1800L) {
                    if (mem <= 3072L) {
                        extra = 2;
                    } else if (mem <= 4096L) {
                        extra = 4;
                    } else if (mem <= 6144L) {
                        extra = 6;
                    } else if (mem <= 8192L) {
                        extra = 8;
                    } else if (mem <= 12288L) {
                        extra = 10;
                    } else {
                        extra = 12;
                    }
                }
                int total = baseThreads + extra;
                // Default sizing: with 8 CPUs and unknown memory the total is 8. That gives 16
                // request threads, 8 work threads and 8 io threads, with queues of 256, 128 and
                // 512 for request, work and io.
                config = new ExecutorConfig(total * 2, 8, total, 256, 128, 512);
            }

            // The component pool has 10 threads, a 10-second keep-alive and a queue bounded only
            // by Integer.MAX_VALUE. No handler is set, so the default AbortPolicy throws on
            // rejection.
            componentExecutor = new ThreadPoolExecutor(10, 10, 10L, TimeUnit.SECONDS, new LinkedBlockingQueue<>(Integer.MAX_VALUE), new NamedThreadFactory("maticoo-component"));
            componentExecutor.allowCoreThreadTimeOut(true);

            // Core threads may time out, so an idle pool shrinks to zero threads. Because core
            // size equals max size, extra tasks wait in the bounded queue and overflow goes to the
            // rejection handler.
            coreRequestExecutor = new ThreadPoolExecutor(config.reqThreads, config.reqThreads, 60L, TimeUnit.SECONDS,
                    new LinkedBlockingQueue<>(config.reqQueueSize), new NamedThreadFactory("maticoo-core-req"));
            coreRequestExecutor.allowCoreThreadTimeOut(true);
            coreRequestExecutor.setRejectedExecutionHandler(new CoreRejectedExecutionHandler());

            workExecutor = new ThreadPoolExecutor(config.workThreads, config.workThreads, 60L, TimeUnit.SECONDS,
                    new ArrayBlockingQueue<>(config.workQueueSize), new NamedThreadFactory("maticoo-work"), new TrackerRejectedExecutionHandler());
            workExecutor.allowCoreThreadTimeOut(true);

            ioExecutor = new ThreadPoolExecutor(config.ioThreads, config.ioThreads, 60L, TimeUnit.SECONDS,
                    new LinkedBlockingQueue<>(config.ioQueueSize), new NamedThreadFactory("maticoo-io"));
            ioExecutor.allowCoreThreadTimeOut(true);
            ioExecutor.setRejectedExecutionHandler(new IoRejectedExecutionHandler());

            // The light executor is created only once, even across repeated initExecutors calls.
            if (lightExecutor == null) {
                lightExecutor = Executors.newSingleThreadExecutor(new NamedThreadFactory("maticoo-light"));
            }
        } catch (Throwable ignored) {
        }
    }

    public static void executeLight(Runnable task, String taskName) {
        // From the main thread, the task is queued on the single light thread, so tasks run one at
        // a time in submission order. From any other thread it runs synchronously and its
        // exceptions are discarded.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            lightExecutor.execute(new TimedRunnable(task));
        } else {
            try {
                new TimedRunnable(task).run();
            } catch (Throwable ignored) {
            }
        }
    }

    /**
     * Runs a background task on the work pool.
     */
    public static void execute(Runnable task, String taskName) {
        // On overflow, the wrapper rather than the original task reaches
        // TrackerRejectedExecutionHandler. The wrapper is not a RejectableRunnable, so for tasks
        // submitted here that handler only logs.
        workExecutor.execute(new TimedRunnable(task));
    }

    public static void executeComponent(Runnable task, String taskName) {
        try {
            // componentExecutor is rebuilt with the same settings when it is null, for example if
            // initExecutors failed before assigning it.
            if (componentExecutor == null) {
                componentExecutor = new ThreadPoolExecutor(10, 10, 10L, TimeUnit.SECONDS,
                        new LinkedBlockingQueue<>(Integer.MAX_VALUE), new NamedThreadFactory("maticoo-component"));
                componentExecutor.allowCoreThreadTimeOut(true);
            }
            if (Looper.myLooper() == Looper.getMainLooper()) {
                componentExecutor.execute(new TimedRunnable(task));
            } else {
                try {
                    new TimedRunnable(task).run();
                } catch (Throwable t) {
                    VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "mComponentExecutor error", t);
                }
            }
        } catch (Throwable t) {
            // If queuing throws, such as a RejectedExecutionException from AbortPolicy, the task
            // runs inline on the calling thread, and exceptions from this run are not caught.
            new TimedRunnable(task).run();
        }
    }
}
