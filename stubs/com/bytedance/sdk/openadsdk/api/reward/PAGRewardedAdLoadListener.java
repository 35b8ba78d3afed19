// Stand-in for Pangle SDK's PAGRewardedAdLoadListener (only the members this tree calls).
package com.bytedance.sdk.openadsdk.api.reward;

public interface PAGRewardedAdLoadListener {
    void onAdLoaded(PAGRewardedAd ad);

    void onError(int code, String message);
}
