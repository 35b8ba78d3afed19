// Stand-in for Pangle SDK's PAGBannerAdLoadListener (only the members this tree calls).
package com.bytedance.sdk.openadsdk.api.banner;

public interface PAGBannerAdLoadListener {
    void onAdLoaded(PAGBannerAd ad);

    void onError(int code, String message);
}
