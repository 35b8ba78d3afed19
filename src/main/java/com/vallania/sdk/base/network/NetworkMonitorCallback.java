package com.vallania.sdk.base.network;

/**
 * Told when a monitored ad request ends: its URL, how long it took and the failure, if any.
 */
public interface NetworkMonitorCallback {
    /**
     * error is null on success; durationMs is wall-clock milliseconds.
     */
    void onRequestFinished(String url, long durationMs, Exception error);
}
