package com.mibefen.sdk.engine.mediators.admob.rewarded;

import androidx.annotation.Nullable;

import com.google.android.gms.ads.rewarded.RewardedAd;

/** The app's AdMob rewarded ad as it hands it to the SDK: holds the loaded ad. */
public class AHAdMobRewardedAd {

    /**
     * Null until the app sets the loaded ad; readers must handle null.
     */
    @Nullable
    private RewardedAd rewardedAd;

    @Nullable
    public RewardedAd getAdMobRewardedAd() {
        return rewardedAd;
    }

    public void setRewardedAd(@Nullable RewardedAd rewardedAd) {
        this.rewardedAd = rewardedAd;
    }
}
