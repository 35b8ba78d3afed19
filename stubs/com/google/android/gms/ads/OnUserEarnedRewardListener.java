// Stand-in for Google Mobile Ads SDK's OnUserEarnedRewardListener (only the members this tree calls).
package com.google.android.gms.ads;

import com.google.android.gms.ads.rewarded.RewardItem;

public interface OnUserEarnedRewardListener {
    void onUserEarnedReward(RewardItem rewardItem);
}
