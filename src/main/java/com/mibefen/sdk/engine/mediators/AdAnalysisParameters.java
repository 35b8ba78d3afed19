/*
 * Carries an ad that a mediation hands in, as values that never change. The ad object, format,
 * network SDK and mediation unit id are required, while the network unit id, ad content, both
 * creative ids and the extra-data map may be null. Every field is final and is set only by the
 * constructor.
 */
package com.mibefen.sdk.engine.mediators;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;

import java.util.Map;

/** An ad that a mediation hands in to be analyzed, with what it knows about it. */
public class AdAnalysisParameters {
    @NonNull private final Object adObject;
    @NonNull private final AdFormat adFormat;
    @NonNull private final AdSdk adNetworkSdk;
    @NonNull private final String mediationUnitId;
    @Nullable private final String adNetworkUnitId;
    @Nullable private final String adContent;
    @Nullable private final String mediationCid;
    @Nullable private final String adNetworkCid;
    /**
     * The map is kept as passed, with no copy, so later changes the caller makes to it are seen
     * through getExtraData.
     */
    @Nullable private final Map<String, Object> extraData;

    public AdAnalysisParameters(@NonNull Object adObject, @NonNull AdFormat adFormat, @NonNull AdSdk adNetworkSdk, @NonNull String mediationUnitId,
                                @Nullable String adNetworkUnitId, @Nullable String adContent, @Nullable String mediationCid,
                                @Nullable String adNetworkCid, @Nullable Map<String, Object> extraData) {
        this.adObject = adObject;
        this.adFormat = adFormat;
        this.adNetworkSdk = adNetworkSdk;
        this.mediationUnitId = mediationUnitId;
        this.adNetworkUnitId = adNetworkUnitId;
        this.adContent = adContent;
        this.mediationCid = mediationCid;
        this.adNetworkCid = adNetworkCid;
        this.extraData = extraData;
    }

    @NonNull public Object getAdObject() { return adObject; }
    @NonNull public AdFormat getAdFormat() { return adFormat; }
    @NonNull public AdSdk getAdNetworkSdk() { return adNetworkSdk; }
    @NonNull public String getMediationUnitId() { return mediationUnitId; }
    @Nullable public String getAdNetworkUnitId() { return adNetworkUnitId; }
    /**
     * getAdContent and getBidResponse read the same adContent field.
     */
    @Nullable public String getAdContent() { return adContent; }
    /** The ad content is the bid response the mediation received. */
    @Nullable public String getBidResponse() { return adContent; }
    @Nullable public String getMediationCid() { return mediationCid; }
    @Nullable public String getAdNetworkCid() { return adNetworkCid; }
    @Nullable public Map<String, Object> getExtraData() { return extraData; }
}
