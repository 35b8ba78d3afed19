package com.vallania.sdk.base.network;

import com.android.volley.RequestQueue;

/**
 * Builds the tracking queue once, on first use.
 */
final class TrackingQueueHolder {
    /**
     * The JVM builds this holder class on first access to INSTANCE, so the queue is created once,
     * even across threads.
     */
    static final RequestQueue INSTANCE = Networking.trackingQueue();
}
