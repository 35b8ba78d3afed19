/*
 * Process-wide cache of total device memory, holding -1 until first read.
 */
package com.vallania.sdk.base.common.executor;

public abstract class MemoryHolder {
    public static long totalMemory = -1;
}
