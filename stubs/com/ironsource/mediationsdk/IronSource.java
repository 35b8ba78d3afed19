// Stand-in for ironSource SDK's IronSource (only the members this tree calls).
package com.ironsource.mediationsdk;

import com.ironsource.mediationsdk.sdk.LevelPlayInterstitialListener;

public class IronSource {
    private static LevelPlayInterstitialListener levelPlayInterstitialListener;

    public static void setLevelPlayInterstitialListener(LevelPlayInterstitialListener listener) {
        levelPlayInterstitialListener = listener;
    }

    public enum AD_UNIT {
        INTERSTITIAL,
        REWARDED_VIDEO
    }
}
