/*
 * Holds what AHAnalyze is told about one ad. The analysis outcome is fixed at construction, while
 * the view, format, network and unit id are optional and are filled in later through setters.
 */
package com.mibefen.sdk.engine.listeners;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;

import com.mibefen.sdk.engine.diagnostic.AHAdAnalyzedResult;

/** What AHAnalyze is told about an analyzed ad. */
public class AdAnalyzedInfo {
    @NonNull
    private final AHAdAnalyzedResult result;
    @Nullable
    private Object view;
    @Nullable
    private AdFormat adFormat;
    @Nullable
    private AdSdk adNetwork;
    @Nullable
    private String unitId;

    /**
     * The result is the only required value, and every other field stays null until its setter is
     * called.
     */
    public AdAnalyzedInfo(@NonNull AHAdAnalyzedResult result) {
        this.result = result;
    }

    @NonNull
    public AHAdAnalyzedResult getResult() {
        return result;
    }

    @Nullable public Object getView() { return view; }
    public void setView(@Nullable Object view) { this.view = view; }
    @Nullable public AdFormat getAdFormat() { return adFormat; }
    public void setAdFormat(@Nullable AdFormat adFormat) { this.adFormat = adFormat; }
    @Nullable public AdSdk getAdNetwork() { return adNetwork; }
    public void setAdNetwork(@Nullable AdSdk adNetwork) { this.adNetwork = adNetwork; }
    @Nullable public String getUnitId() { return unitId; }
    public void setUnitId(@Nullable String unitId) { this.unitId = unitId; }

    @NonNull
    @Override
    public String toString() {
        // Only the result is printed, so the view, format, network and unit id never show up in
        // this text.
        return "AdAnalyzedInfo{result=" + result + "}";
    }
}
