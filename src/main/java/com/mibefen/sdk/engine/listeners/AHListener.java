package com.mibefen.sdk.engine.listeners;

import androidx.annotation.NonNull;

/** The listener a publisher hands in with an ad: told when the ad is blocked; AHAnalyze and AHIncident add analysis and incident reports. */
public interface AHListener {
    /**
     * Every listener kind must implement this, even one that only wants analysis or incidents.
     */
    void onAdBlocked(@NonNull AdIncidentInfo info);
}
