package com.mibefen.sdk.engine.mediators;

import androidx.annotation.NonNull;

import com.mibefen.sdk.engine.listeners.AdIncidentInfo;

/** Told the result of analyzing an ad that a mediation handed in. */
public interface AHAnalyzeListener {
    /**
     * The info carries the ad's block and report reasons along with the result.
     */
    void onAdAnalyzed(@NonNull AdAnalysisResult result, @NonNull AdIncidentInfo info);
}
