/*
 * Holds a controller of type REWARDED for one ad unit, after seeding the shared application
 * context if unset; callers reach the controller through the public field, as the manager's
 * release does.
 */
package com.vallania.sdk.ads.rewardads;

import android.content.Context;

import com.vallania.sdk.base.common.AppContextHolder;
import com.vallania.sdk.base.common.CommonConstants;
import com.vallania.sdk.base.common.InterstitialAdController;

public final class RewardVideoAd2 {

    public InterstitialAdController controller;

    public RewardVideoAd2(Context context, String adUnitId) {
        AppContextHolder instance = AppContextHolder.getInstance();
        if (instance.getContext() == null && context != null) {
            instance.context = context.getApplicationContext();
        }
        if (controller == null) {
            controller = new InterstitialAdController(CommonConstants.REWARDED, adUnitId);
        }
    }
}
