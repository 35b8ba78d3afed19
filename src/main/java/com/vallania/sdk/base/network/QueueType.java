package com.vallania.sdk.base.network;

/**
 * The three request queues: ads and settings, tracking, and everything else.
 */
public enum QueueType {
    /**
     * CAMPAGIN serves ads and settings, TRACKING trackers, OTHER the rest.
     */
    CAMPAGIN, TRACKING, OTHER
}
