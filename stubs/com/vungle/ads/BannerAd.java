// Stand-in for Vungle SDK's BannerAd (only the members this tree calls).
package com.vungle.ads;

import android.view.View;

public class BannerAd extends BaseAd {
    private final View bannerView;

    public BannerAd(String creativeId, View bannerView) {
        super(creativeId);
        this.bannerView = bannerView;
    }

    public View getBannerView() {
        return bannerView;
    }
}
