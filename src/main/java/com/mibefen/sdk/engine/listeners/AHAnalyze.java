package com.mibefen.sdk.engine.listeners;

import androidx.annotation.NonNull;

/** Told how an ad was analyzed. */
public interface AHAnalyze extends AHListener {
    /**
     * Implementers must also handle onAdBlocked from AHListener.
     */
    void onAdAnalyzed(@NonNull AdAnalyzedInfo info);
}
