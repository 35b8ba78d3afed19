/*
 * One process-wide holder of a weak callback reference. The volatile field makes a newly set
 * reference visible to other threads.
 */
package com.vallania.sdk.base.network;

import java.lang.ref.WeakReference;

/**
 * Holds the app's network monitor callback.
 */
public final class NetworkMonitor {
    private static final NetworkMonitor INSTANCE = new NetworkMonitor();

    public volatile WeakReference<NetworkMonitorCallback> callbackRef;

    public static NetworkMonitor getInstance() {
        return INSTANCE;
    }
}
