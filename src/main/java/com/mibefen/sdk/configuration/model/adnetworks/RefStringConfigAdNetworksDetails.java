package com.mibefen.sdk.configuration.model.adnetworks;

import androidx.annotation.Nullable;

/** A config reference to a string value (key, default value, search depth). */
public class RefStringConfigAdNetworksDetails extends RefGenericConfigAdNetworksDetails {
    public RefStringConfigAdNetworksDetails() {
    }

    public RefStringConfigAdNetworksDetails(@Nullable String key, @Nullable String value, int md) {
        // A string reference has no VAST or JSON depth, so both are 0.
        super(md, 0, 0, key);
        setValue(value);
    }
    /** The creative id last resolved with this reference (not read from the config). */
    @Nullable private transient String cidRawData;
    @Nullable public String getCidRawData() { return cidRawData; }
    public void setCidRawData(@Nullable String cidRawData) { this.cidRawData = cidRawData; }
}
