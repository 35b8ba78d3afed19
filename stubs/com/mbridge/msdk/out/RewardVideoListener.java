// Stand-in for Mintegral SDK's reward video listener (only the members this tree calls).
package com.mbridge.msdk.out;

public interface RewardVideoListener {
    void onLoadSuccess(MBridgeIds ids);

    void onAdShow(MBridgeIds ids);

    void onAdClose(MBridgeIds ids, RewardInfo reward);

    void onVideoAdClicked(MBridgeIds ids);
}
