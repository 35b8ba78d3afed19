// Stand-in for Meta Audience Network SDK's RewardedVideoAdListener (only the members this tree calls).
package com.facebook.ads;

public interface RewardedVideoAdListener extends AdListener {
    void onRewardedVideoCompleted();

    void onRewardedVideoClosed();
}
