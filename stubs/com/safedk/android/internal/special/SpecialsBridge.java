// Stand-in for SafeDK SDK's SpecialsBridge (only the members this tree calls).
package com.safedk.android.internal.special;

import com.inmobi.ads.AdMetaInfo;
import com.inmobi.ads.InMobiInterstitial;
import com.inmobi.ads.listeners.InterstitialAdEventListener;

public class SpecialsBridge {
    public static void inmobiOnInterstitialAdDisplayed(InterstitialAdEventListener listener, InMobiInterstitial ad,
                                                       AdMetaInfo info) {
        listener.onAdDisplayed(ad, info);
    }
}
