// Stand-in for Pangle SDK's PAGBannerAd (only the members this tree calls).
package com.bytedance.sdk.openadsdk.api.banner;

import android.view.View;

import com.bytedance.sdk.openadsdk.api.PangleAd;

import java.util.Map;

public class PAGBannerAd extends PangleAd {
    private final View bannerView;
    private PAGBannerAdInteractionListener adInteractionListener;

    public PAGBannerAd(Map<String, Object> mediaExtraInfo, View bannerView) {
        super(mediaExtraInfo);
        this.bannerView = bannerView;
    }

    public View getBannerView() {
        return bannerView;
    }

    /**
     * The listener is only stored and never called here, unlike Pangle, which reports banner
     * events to it.
     */
    public void setAdInteractionListener(PAGBannerAdInteractionListener adInteractionListener) {
        this.adInteractionListener = adInteractionListener;
    }
}
