package com.vallania.sdk.base.common.util;

import java.util.concurrent.CountDownLatch;

/**
 * A latch and whether it was let go early.
 */
public final class LatchHolder {
    public final CountDownLatch latch;
    /**
     * Volatile so a thread waiting on the latch sees it set by another.
     */
    public volatile boolean released;

    public LatchHolder(int count) {
        latch = new CountDownLatch(count);
    }
}
