package com.mibefen.sdk.engine.mediators.admob.interstitial;

import androidx.annotation.Nullable;

import com.google.android.gms.ads.interstitial.InterstitialAd;

/** The app's AdMob interstitial as it hands it to the SDK: holds the loaded ad until released. */
public class AHAdMobInterstitialAd {

    /**
     * Null until the app sets the loaded ad, and again after releaseResources.
     */
    @Nullable
    private InterstitialAd interstitialAd;

    @Nullable
    public InterstitialAd getAdMobInterstitialAd() {
        return interstitialAd;
    }

    public void setInterstitialAd(@Nullable InterstitialAd interstitialAd) {
        this.interstitialAd = interstitialAd;
    }

    /**
     * Drops only the reference; getAdMobInterstitialAd answers null until a new ad is set.
     */
    public void releaseResources() {
        interstitialAd = null;
    }
}
