package com.mibefen.sdk.engine.mediators.levelplay.interstitial;

import androidx.annotation.NonNull;

/**
 * The handle that stands for a LevelPlay interstitial when it is handed to MibeFen: the legacy
 * LevelPlay API has no ad object of its own, only a placement.
 */
public class IronsourceInterstitialAd {

    /**
     * The placement is the ad's whole identity and never changes after construction.
     */
    @NonNull
    private final String placementId;

    public IronsourceInterstitialAd(@NonNull String placementId) {
        this.placementId = placementId;
    }

    @NonNull
    public String getPlacementId() {
        return placementId;
    }
}
