// Stand-in for Yandex Mobile Ads SDK's BannerAdView (only the members this tree calls).
package com.yandex.mobile.ads.banner;

import android.content.Context;
import android.widget.FrameLayout;

public class BannerAdView extends FrameLayout {
    public BannerAdView(Context context) {
        super(context);
    }
}
