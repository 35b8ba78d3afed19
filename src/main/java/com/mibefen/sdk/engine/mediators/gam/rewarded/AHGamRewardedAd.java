package com.mibefen.sdk.engine.mediators.gam.rewarded;

import androidx.annotation.Nullable;

import com.google.android.gms.ads.rewarded.RewardedAd;

/** The app's GAM rewarded ad as it hands it to the SDK: holds the loaded ad. */
public class AHGamRewardedAd {

    /**
     * Null until the app sets the loaded ad; readers must handle null.
     */
    @Nullable
    private RewardedAd rewardedAd;

    @Nullable
    public RewardedAd getGamRewardedAd() {
        return rewardedAd;
    }

    public void setRewardedAd(@Nullable RewardedAd rewardedAd) {
        this.rewardedAd = rewardedAd;
    }
}
