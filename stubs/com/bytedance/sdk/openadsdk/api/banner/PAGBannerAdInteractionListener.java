// Stand-in for Pangle SDK's PAGBannerAdInteractionListener (only the members this tree calls).
package com.bytedance.sdk.openadsdk.api.banner;

public interface PAGBannerAdInteractionListener {
    void onAdShowed();

    void onAdClicked();

    void onAdDismissed();
}
