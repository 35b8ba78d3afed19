// Stand-in for Pangle SDK's PAGRewardedAd (only the members this tree calls).
package com.bytedance.sdk.openadsdk.api.reward;

import com.bytedance.sdk.openadsdk.api.PangleAd;

import java.util.Map;

public class PAGRewardedAd extends PangleAd {
    private PAGRewardedAdInteractionListener adInteractionListener;

    public PAGRewardedAd(Map<String, Object> mediaExtraInfo) {
        super(mediaExtraInfo);
    }

    public void setAdInteractionListener(PAGRewardedAdInteractionListener adInteractionListener) {
        this.adInteractionListener = adInteractionListener;
    }
}
