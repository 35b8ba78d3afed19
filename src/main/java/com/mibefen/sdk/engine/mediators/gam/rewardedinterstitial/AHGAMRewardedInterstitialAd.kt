package com.mibefen.sdk.engine.mediators.gam.rewardedinterstitial

import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd

/** The app's GAM rewarded interstitial as it hands it to the SDK: holds the loaded ad. */
class AHGAMRewardedInterstitialAd {
    /**
     * Null until the app sets the loaded ad.
     */
    var rewardedInterstitialAd: RewardedInterstitialAd? = null
}
