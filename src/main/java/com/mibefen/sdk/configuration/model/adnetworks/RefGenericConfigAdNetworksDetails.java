package com.mibefen.sdk.configuration.model.adnetworks;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;

import java.util.List;

/**
 * One reference in an ad network's config (read by Gson): where to look for ad data in the ad
 * object (md: search depth, vastMD/jsonMD: depths for VAST and JSON markup, ml: length), under
 * which key, method or pattern.
 */
public class RefGenericConfigAdNetworksDetails {
    private int md;
    private int ml;
    private int vastMD;
    private int jsonMD;
    @Nullable private String key;
    @Nullable private String value;
    @Nullable private String reg;
    @Nullable private String me;
    @Nullable private List<String> keys;
    @Nullable private String rawCidRawData;

    /**
     * Used by Gson; fields the config leaves out stay 0 or null.
     */
    public RefGenericConfigAdNetworksDetails() {
    }

    /**
     * ml, value, reg, me, keys and rawCidRawData stay unset here.
     */
    public RefGenericConfigAdNetworksDetails(int md, int vastMD, int jsonMD, @Nullable String key) {
        this.md = md;
        this.vastMD = vastMD;
        this.jsonMD = jsonMD;
        this.key = key;
    }

    public int getMd() { return md; }
    public int getMl() { return ml; }
    public int getVastMD() { return vastMD; }
    public int getJsonMD() { return jsonMD; }
    @Nullable public String getKey() { return key; }
    @Nullable public String getValue() { return value; }
    @Nullable public String getReg() { return reg; }
    @Nullable public String getMe() { return me; }
    @Nullable public List<String> getKeys() { return keys; }
    @Nullable public String getRawCidRawData() { return rawCidRawData; }

    /**
     * Protected so subclasses can set a default value.
     */
    protected void setValue(@Nullable String value) { this.value = value; }

    /** The search depth for this network and format; the config gives one depth for all. */
    public int getActualMd(@NonNull AdSdk adSdk, @NonNull AdFormat adFormat) {
        return md;
    }
}
