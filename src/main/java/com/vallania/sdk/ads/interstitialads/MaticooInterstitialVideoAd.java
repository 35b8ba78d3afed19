/*
 * Fronts an interstitial ad unit: the constructor seeds the shared holder with the application
 * context if it has none, then builds a controller of type INTERSTITIAL, and the other methods
 * forward to that controller.
 */
package com.vallania.sdk.ads.interstitialads;

import android.content.Context;

import com.vallania.sdk.base.common.AppContextHolder;
import com.vallania.sdk.base.common.CommonConstants;
import com.vallania.sdk.base.common.InterstitialAdController;
import com.vallania.sdk.callbacks.AdCallback2;

import java.util.Map;

public class MaticooInterstitialVideoAd {

    InterstitialAdController controller;

    public MaticooInterstitialVideoAd(Context context, String adUnitId) {
        AppContextHolder instance = AppContextHolder.getInstance();
        if (instance.getContext() == null && context != null) {
            // The application context is stored rather than the one passed in, so the holder does
            // not keep an activity alive.
            instance.context = context.getApplicationContext();
        }
        // A new object's field is always null here, so this branch always runs.
        if (controller == null) {
            controller = new InterstitialAdController(CommonConstants.INTERSTITIAL, adUnitId);
        }
    }

    public boolean isReady() {
        return controller.isReady();
    }

    public void load(Map localExtra) {
        if (controller != null) controller.load(localExtra);
    }

    public void loadByBid(String bidToken,Map localExtra) {
        if (controller != null) controller.loadByBid(bidToken,localExtra);
    }

    public void setAdCallbacks(AdCallback2 adCallbacks) {
        if (controller != null) controller.callback = adCallbacks;
    }

    public void setVideoMute(int videoMuted) {
        if (controller != null) controller.setVideoMute(videoMuted);
    }

    public void show(String amount) {
        if (controller != null) controller.show();
    }
}
