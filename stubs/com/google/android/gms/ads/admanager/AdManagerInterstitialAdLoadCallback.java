// Stand-in for Google Mobile Ads SDK's AdManagerInterstitialAdLoadCallback (only the members this tree calls).
package com.google.android.gms.ads.admanager;

import com.google.android.gms.ads.LoadAdError;

public abstract class AdManagerInterstitialAdLoadCallback {
    public void onAdLoaded(AdManagerInterstitialAd interstitialAd) {
    }

    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }
}
