/*
 * Holds the thread and queue sizes for the executor pools and builds them from an ExecutorSetting.
 * With scaleWithDevice set, request and io thread counts are a factor from the setting times a
 * device total: max(4, CPU count) plus a bonus based on memory. Otherwise all six values are
 * copied from the setting. Work threads and the three queue sizes are taken from the setting
 * unchanged in both cases.
 */
package com.vallania.sdk.base.common.executor;

import android.content.Context;

import com.vallania.sdk.base.common.AppContextHolder;
import com.vallania.sdk.base.common.setting.model.config.ExecutorSetting;
import com.vallania.sdk.base.common.util.DeviceUtils;

public final class ExecutorConfig {
    public final int reqThreads;
    public final int ioThreads;
    public final int reqQueueSize;
    public final int workQueueSize;
    public final int ioQueueSize;
    public final int workThreads;

    public ExecutorConfig(int reqThreads, int workThreads, int ioThreads,
                   int reqQueueSize, int workQueueSize, int ioQueueSize) {
        this.reqThreads = reqThreads;
        this.workThreads = workThreads;
        this.ioThreads = ioThreads;
        this.reqQueueSize = reqQueueSize;
        this.workQueueSize = workQueueSize;
        this.ioQueueSize = ioQueueSize;
    }

    public static ExecutorConfig fromSetting(ExecutorSetting settingModel) {
        if (settingModel.scaleWithDevice) {
            // Total memory is read once per process and cached in MemoryHolder. A value of 0 or
            // below, including the initial -1, triggers a read.
            if (MemoryHolder.totalMemory <= 0) {
                Context ctx = AppContextHolder.getInstance().getContext();
                MemoryHolder.totalMemory = DeviceUtils.getTotalMemory(ctx);
            }
            int reqMultiplier = settingModel.reqThreadFactor;
            int workThreads = settingModel.workThreads;
            int ioMultiplier = settingModel.ioThreadFactor;
            int reqQueue = settingModel.reqQueueSize;
            int workQueue = settingModel.workQueueSize;
            int ioQueue = settingModel.ioQueueSize;

            int cpuCount = Runtime.getRuntime().availableProcessors();
            int baseThreads = Math.max(4, cpuCount);
            long mem = MemoryHolder.totalMemory;
            int extra = 0;
            // Memory above 1800 adds 2 up to 3072, 4 up to 4096, 6 up to 6144, 8 up to 8192, 10 up
            // to 12288, and 12 beyond that. Unknown or smaller memory adds nothing.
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
            // Example: 6 CPUs and memory 4000 give max(4, 6) + 4 = 10, so a reqThreadFactor of 2
            // yields 20 request threads.
            int totalThreads = baseThreads + extra;

            return new ExecutorConfig(reqMultiplier * totalThreads, workThreads, ioMultiplier * totalThreads,
                    reqQueue, workQueue, ioQueue);
        } else {
            return new ExecutorConfig(settingModel.reqThreads, settingModel.workThreads, settingModel.ioThreads,
                    settingModel.reqQueueSize, settingModel.workQueueSize, settingModel.ioQueueSize);
        }
    }
}
