// Stand-in for Unity LevelPlay SDK's LevelPlayRewardedAd (only the members this tree calls).
package com.unity3d.mediation.rewarded;

public class LevelPlayRewardedAd {
    private final String adUnitId;

    public LevelPlayRewardedAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }
}
