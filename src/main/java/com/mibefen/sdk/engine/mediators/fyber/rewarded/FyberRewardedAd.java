package com.mibefen.sdk.engine.mediators.fyber.rewarded;

import androidx.annotation.NonNull;

/**
 * The handle that stands for a Fyber rewarded ad when the app hands it to MibeFen: FairBid's
 * rewarded API has no ad object of its own, only a placement.
 */
public class FyberRewardedAd {

    /**
     * The placement is the ad's whole identity and never changes after construction.
     */
    @NonNull
    private final String placementId;

    public FyberRewardedAd(@NonNull String placementId) {
        this.placementId = placementId;
    }

    @NonNull
    public String getPlacementId() {
        return placementId;
    }
}
