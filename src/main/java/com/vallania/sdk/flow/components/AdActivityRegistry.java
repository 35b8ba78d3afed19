package com.vallania.sdk.flow.components;

import android.app.Activity;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The ad activities open now, by the broadcast id of the show that opened them.
 */
public final class AdActivityRegistry {
    /**
     * A concurrent map, so entries can be added and removed from different threads.
     */
    public static final ConcurrentHashMap<Long, Activity> activities = new ConcurrentHashMap<>();
    /**
     * Atomic, so ids handed out on several threads never repeat.
     */
    public static final AtomicLong idCounter = new AtomicLong();

    private AdActivityRegistry() {}
}
