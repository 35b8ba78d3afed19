// Stand-in for Mintegral SDK's MBBidRewardVideoHandler (only the members this tree calls).
package com.mbridge.msdk.out;

public class MBBidRewardVideoHandler {
    private RewardVideoListener listener;

    public void setRewardVideoListener(RewardVideoListener listener) {
        this.listener = listener;
    }
}
