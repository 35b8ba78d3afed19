// Stand-in for Pangle SDK's PAGInterstitialAdInteractionListener (only the members this tree calls).
package com.bytedance.sdk.openadsdk.api.interstitial;

public interface PAGInterstitialAdInteractionListener {
    void onAdShowed();

    void onAdClicked();

    void onAdDismissed();
}
