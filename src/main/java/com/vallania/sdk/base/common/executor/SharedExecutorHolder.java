/*
 * Holds one shared MainThreadExecutor, created when this class loads.
 */
package com.vallania.sdk.base.common.executor;

public abstract class SharedExecutorHolder {
    public static final MainThreadExecutor INSTANCE = new MainThreadExecutor();
}
