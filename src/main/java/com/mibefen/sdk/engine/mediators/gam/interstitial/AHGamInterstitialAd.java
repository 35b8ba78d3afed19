package com.mibefen.sdk.engine.mediators.gam.interstitial;

import androidx.annotation.Nullable;

import com.google.android.gms.ads.interstitial.InterstitialAd;

/** The app's GAM interstitial as it hands it to the SDK: holds the loaded ad. */
public class AHGamInterstitialAd {

    /**
     * Null until the app sets the loaded ad; readers must handle null.
     */
    @Nullable
    private InterstitialAd interstitialAd;

    @Nullable
    public InterstitialAd getGamInterstitialAd() {
        return interstitialAd;
    }

    public void setInterstitialAd(@Nullable InterstitialAd interstitialAd) {
        this.interstitialAd = interstitialAd;
    }
}
