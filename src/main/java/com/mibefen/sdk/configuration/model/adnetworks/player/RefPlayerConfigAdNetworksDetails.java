package com.mibefen.sdk.configuration.model.adnetworks.player;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import p.haeg.adnetwork.AdDataType;

/** One owner's player configs (read by Gson): a base config and, optionally, one per markup type. */
public class RefPlayerConfigAdNetworksDetails {
    /**
     * Gson fills these, and any may be absent from the config, so each stays nullable.
     */
    @Nullable private RefPlayerConfigBase base;
    @Nullable private RefPlayerConfigBase vast;
    @Nullable private RefPlayerConfigBase mraid;
    @Nullable private RefPlayerConfigBase json;

    /** Markup types without their own config use the base config. */
    public void setup() {
        // Call after parsing and before getPlayerConfig. With no base config, the fallbacks stay
        // null too.
        if (vast == null) vast = base;
        if (mraid == null) mraid = base;
        if (json == null) json = base;
    }

    @Nullable
    public RefPlayerConfigBase getPlayerConfig(@NonNull AdDataType adDataType) {
        switch (adDataType) {
            case VAST:
                return vast;
            case MRAID:
                return mraid;
            case JSON:
                return json;
            // Any other markup type gets the base config.
            default:
                return base;
        }
    }
}
