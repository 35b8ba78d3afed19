// Stand-in for AppLovin MAX SDK's MaxAdView (only the members this tree calls).
package com.applovin.mediation.ads;

import android.content.Context;
import android.widget.FrameLayout;

import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdReviewListener;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.sdk.AppLovinSdk;

import java.util.HashMap;
import java.util.Map;

public class MaxAdView extends FrameLayout {
    private final String adUnitId;
    private final MaxAdFormat adFormat;
    private final AppLovinSdk sdk;
    private final Map<String, String> extraParameters = new HashMap<>();
    private MaxAdViewAdListener listener;
    private MaxAdRevenueListener revenueListener;
    private MaxAdReviewListener adReviewListener;

    public MaxAdView(String adUnitId, MaxAdFormat adFormat, AppLovinSdk sdk, Context context) {
        super(context);
        this.adUnitId = adUnitId;
        this.adFormat = adFormat;
        this.sdk = sdk;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    /**
     * The listener is only stored and never called here, unlike MAX, which calls it as the banner
     * loads, shows, is clicked and hides.
     */
    public void setListener(MaxAdViewAdListener listener) {
        this.listener = listener;
    }

    public void setRevenueListener(MaxAdRevenueListener revenueListener) {
        this.revenueListener = revenueListener;
    }

    public void setAdReviewListener(MaxAdReviewListener adReviewListener) {
        this.adReviewListener = adReviewListener;
    }

    public void setExtraParameter(String key, String value) {
        extraParameters.put(key, value);
    }
}
