/*
 * Measures one OkHttp call. callStart records the wall-clock start time. callEnd or callFailed
 * then reports the URL, the elapsed milliseconds and the failure (null on success) to the
 * callback.
 */
package com.vallania.sdk.base.network;

import java.io.IOException;
import java.lang.ref.WeakReference;

import okhttp3.Call;
import okhttp3.EventListener;

/**
 * Times one ad call and tells the monitor callback how it ended.
 */
public final class MonitorEventListener extends EventListener {
    private final String url;
    /**
     * Held weakly, so this listener does not keep the callback alive; once the callback is
     * collected, results are dropped.
     */
    private final WeakReference<NetworkMonitorCallback> callbackRef;
    private long startTime;

    public MonitorEventListener(String url, WeakReference<NetworkMonitorCallback> callbackRef) {
        this.url = url;
        this.callbackRef = callbackRef;
    }

    @Override
    public void callStart(Call call) {
        startTime = System.currentTimeMillis();
    }

    @Override
    public void callEnd(Call call) {
        finish(null);
    }

    @Override
    public void callFailed(Call call, IOException ioe) {
        finish(ioe);
    }

    private void finish(Exception error) {
        NetworkMonitorCallback callback = callbackRef.get();
        if (callback != null) {
            callback.onRequestFinished(url, System.currentTimeMillis() - startTime, error);
        }
    }
}
