package com.vallania.sdk.mobileads.adflow;

/**
 * The ad unit an ad flow runs for.
 */
public class AdModel {
    public final String adUnitId;
    public int adFormat;
    public int adType;

    public AdModel(String adUnitId, int adType) {
        this.adUnitId = adUnitId;
        this.adType = adType;
        // adFormat starts equal to adType and can change later on its own.
        this.adFormat = adType;
    }

    public String getAdUnitId() {
        return adUnitId;
    }
}
