// Stand-in for ironSource SDK's RewardedVideoSmashListener (only the members this tree calls).
package com.ironsource.mediationsdk.sdk;

public interface RewardedVideoSmashListener {
    void onRewardedVideoAdRewarded();
}
