// Stand-in for Mintegral SDK's MBInterstitialVideoHandler (only the members this tree calls).
package com.mbridge.msdk.interstitialvideo.out;

public class MBInterstitialVideoHandler {
    private InterstitialVideoListener interstitialVideoListener;

    /**
     * This stub only stores the listener and never calls it, unlike Mintegral, which reports load
     * and show events to it.
     */
    public void setInterstitialVideoListener(InterstitialVideoListener listener) {
        this.interstitialVideoListener = listener;
    }
}
