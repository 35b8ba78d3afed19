/*
 * Holds a single-thread executor whose thread is made by NamedThreadFactory.
 */
package com.vallania.sdk.base.common.thread;

import com.vallania.sdk.base.common.executor.NamedThreadFactory;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The pool crash reports are sent from.
 */
public final class ThreadPoolHolder {
    public static volatile ThreadPoolHolder instance;

    /**
     * With one thread, submitted tasks run one at a time, in the order they were given.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor(new NamedThreadFactory("maticoo-crash"));
}
