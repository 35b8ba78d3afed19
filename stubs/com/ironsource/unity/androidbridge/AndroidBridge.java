// Stand-in for ironSource Unity plugin SDK's AndroidBridge (only the members this tree calls): the one bridge the
// game creates sets its interstitial listener on IronSource, and that listener hands each callback to the game's
// event object through the Unity player.
package com.ironsource.unity.androidbridge;

import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.LevelPlayInterstitialListener;
import com.unity3d.player.UnityPlayer;

public class AndroidBridge {
    private static AndroidBridge instance;

    private final LevelPlayInterstitialListener mLevelPlayInterstitialWrapper = new LevelPlayInterstitialListener() {
        @Override
        public void onAdReady(AdInfo adInfo) {
            send("onAdReady", String.valueOf(adInfo));
        }

        @Override
        public void onAdLoadFailed(IronSourceError error) {
            send("onAdLoadFailed", String.valueOf(error));
        }

        @Override
        public void onAdOpened(AdInfo adInfo) {
            send("onAdOpened", String.valueOf(adInfo));
        }

        @Override
        public void onAdShowSucceeded(AdInfo adInfo) {
            send("onAdShowSucceeded", String.valueOf(adInfo));
        }

        @Override
        public void onAdShowFailed(IronSourceError error, AdInfo adInfo) {
            send("onAdShowFailed", String.valueOf(error));
        }

        @Override
        public void onAdClicked(AdInfo adInfo) {
            send("onAdClicked", String.valueOf(adInfo));
        }

        @Override
        public void onAdClosed(AdInfo adInfo) {
            send("onAdClosed", String.valueOf(adInfo));
        }
    };

    private AndroidBridge() {
        IronSource.setLevelPlayInterstitialListener(mLevelPlayInterstitialWrapper);
    }

    public static synchronized AndroidBridge getInstance() {
        if (instance == null) {
            instance = new AndroidBridge();
        }
        return instance;
    }

    private static void send(String method, String message) {
        UnityPlayer.UnitySendMessage("IronSourceEvents", "onInterstitial" + method.substring(2), message);
    }
}
