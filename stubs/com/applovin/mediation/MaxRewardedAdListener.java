// Stand-in for AppLovin MAX SDK's MaxRewardedAdListener (only the members this tree calls).
package com.applovin.mediation;

public interface MaxRewardedAdListener extends MaxAdListener {
    void onUserRewarded(MaxAd ad, MaxReward reward);
}
