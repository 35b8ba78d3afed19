// Stand-in for Pangle SDK's PAGInterstitialAd (only the members this tree calls).
package com.bytedance.sdk.openadsdk.api.interstitial;

import com.bytedance.sdk.openadsdk.api.PangleAd;

import java.util.Map;

public class PAGInterstitialAd extends PangleAd {
    private PAGInterstitialAdInteractionListener adInteractionListener;

    public PAGInterstitialAd(Map<String, Object> mediaExtraInfo) {
        super(mediaExtraInfo);
    }

    public PAGInterstitialAdInteractionListener getAdInteractionListener() {
        return adInteractionListener;
    }

    public void setAdInteractionListener(PAGInterstitialAdInteractionListener adInteractionListener) {
        this.adInteractionListener = adInteractionListener;
    }
}
