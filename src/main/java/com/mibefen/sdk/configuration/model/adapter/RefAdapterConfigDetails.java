package com.mibefen.sdk.configuration.model.adapter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;

import java.util.List;
import java.util.Map;

/**
 * One entry of the SDK config's "adapters" array (read by Gson): for one ad format, the mediation
 * adapter class names of each ad SDK, keyed by the SDK's lower-case name.
 */
public class RefAdapterConfigDetails {
    @Nullable private AdFormat adFormat;
    @Nullable private Map<String, List<String>> adapters;

    @Nullable
    public AdFormat getAdFormat() {
        return adFormat;
    }

    /** The SDK whose adapter list names this adapter class, NONE if none does. */
    @NonNull
    public AdSdk getAdSdkByAdapterName(@Nullable String adapterName) {
        if (adapterName != null && adapters != null) {
            for (Map.Entry<String, List<String>> entry : adapters.entrySet()) {
                // Null lists are skipped; the first SDK found listing the class wins, its key
                // mapped through AdSdk.valueFrom.
                if (entry.getValue() != null && entry.getValue().contains(adapterName)) return AdSdk.valueFrom(entry.getKey());
            }
        }
        // A null name, no adapters or no match gives NONE.
        return AdSdk.NONE;
    }
}
