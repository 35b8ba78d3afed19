// Stand-in for InMobi SDK's InMobiInterstitial (only the members this tree calls).
package com.inmobi.ads;

import com.inmobi.ads.listeners.InterstitialAdEventListener;

public class InMobiInterstitial {
    private InterstitialAdEventListener listener;

    public void setListener(InterstitialAdEventListener listener) {
        this.listener = listener;
    }
}
