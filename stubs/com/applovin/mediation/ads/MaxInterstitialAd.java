// Stand-in for AppLovin MAX SDK's MaxInterstitialAd (only the members this tree calls).
package com.applovin.mediation.ads;

import android.app.Activity;

import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdReviewListener;
import com.applovin.sdk.AppLovinSdk;

public class MaxInterstitialAd {
    private final String adUnitId;
    private final AppLovinSdk sdk;
    private final Activity activity;
    private MaxAdListener listener;
    private MaxAdRevenueListener revenueListener;
    private MaxAdReviewListener adReviewListener;

    public MaxInterstitialAd(String adUnitId, AppLovinSdk sdk, Activity activity) {
        this.adUnitId = adUnitId;
        this.sdk = sdk;
        this.activity = activity;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    /**
     * The listener is only stored and never called in this stub, unlike MAX, which reports load
     * and display events to it.
     */
    public void setListener(MaxAdListener listener) {
        this.listener = listener;
    }

    public void setRevenueListener(MaxAdRevenueListener revenueListener) {
        this.revenueListener = revenueListener;
    }

    public void setAdReviewListener(MaxAdReviewListener adReviewListener) {
        this.adReviewListener = adReviewListener;
    }
}
