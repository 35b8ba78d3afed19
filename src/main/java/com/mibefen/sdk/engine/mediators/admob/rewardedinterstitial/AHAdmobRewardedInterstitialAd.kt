package com.mibefen.sdk.engine.mediators.admob.rewardedinterstitial

import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd

/** The app's AdMob rewarded interstitial as it hands it to the SDK: holds the loaded ad. */
class AHAdmobRewardedInterstitialAd {
    /**
     * Null until the app sets the loaded ad.
     */
    var rewardedInterstitialAd: RewardedInterstitialAd? = null
}
