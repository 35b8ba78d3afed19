// Stand-in for AppLovin MAX SDK's AppLovinAdView (only the members this tree calls): the view that shows an AppLovin
// banner ad.
package com.applovin.adview;

import android.content.Context;
import android.widget.FrameLayout;

import com.applovin.sdk.AppLovinAd;

public class AppLovinAdView extends FrameLayout {
    private AppLovinAd ad;

    public AppLovinAdView(Context context) {
        super(context);
    }

    public void setAd(AppLovinAd ad) {
        this.ad = ad;
    }
}
