package com.mibefen.sdk.engine.listeners;

import androidx.annotation.NonNull;

import com.mibefen.sdk.engine.diagnostic.AHAdAnalyzedResult;

/** What AHAnalyze is told about an analyzed ad. */
public class AdAnalyzedInfo {
    @NonNull
    private final AHAdAnalyzedResult result;

    public AdAnalyzedInfo(@NonNull AHAdAnalyzedResult result) {
        this.result = result;
    }

    @NonNull
    public AHAdAnalyzedResult getResult() {
        return result;
    }

    @NonNull
    @Override
    public String toString() {
        return "AdAnalyzedInfo{result=" + result + "}";
    }
}
