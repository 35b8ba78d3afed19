package com.vallania.sdk.track;

import java.util.UUID;

/**
 * One run of the SDK, as the tracking events name it.
 */
public final class TrackSession {
    /**
     * Each instance gets a new random id.
     */
    public final String sessionId = UUID.randomUUID().toString();
    public final long startTime = System.currentTimeMillis();
}
