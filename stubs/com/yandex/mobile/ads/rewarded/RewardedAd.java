// Stand-in for Yandex Mobile Ads SDK's RewardedAd (only the members this tree calls).
package com.yandex.mobile.ads.rewarded;

import com.yandex.mobile.ads.common.AdInfo;

public class RewardedAd {
    private final AdInfo info;
    private RewardedAdEventListener adEventListener;

    public RewardedAd(AdInfo info) {
        this.info = info;
    }

    public AdInfo getInfo() {
        return info;
    }

    public void setAdEventListener(RewardedAdEventListener adEventListener) {
        this.adEventListener = adEventListener;
    }
}
