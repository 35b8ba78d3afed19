package com.mibefen.sdk.engine.listeners;

import androidx.annotation.NonNull;

/** Told when an ad was blocked or reported. */
public interface AHIncident extends AHListener {
    /**
     * This comes besides onAdBlocked, which AHListener already requires.
     */
    void onAdIncident(@NonNull AdIncidentInfo info);
}
