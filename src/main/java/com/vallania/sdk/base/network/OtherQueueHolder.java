package com.vallania.sdk.base.network;

import com.android.volley.RequestQueue;

/**
 * Builds the other queue once, on first use.
 */
final class OtherQueueHolder {
    /**
     * Holder idiom: the JVM builds the queue once, thread-safely, on first access.
     */
    static final RequestQueue INSTANCE = Networking.otherQueue();
}
