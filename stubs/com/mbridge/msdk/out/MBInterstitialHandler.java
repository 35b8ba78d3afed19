// Stand-in for Mintegral SDK's MBInterstitialHandler (only the members this tree calls).
package com.mbridge.msdk.out;

public class MBInterstitialHandler {
    private InterstitialListener listener;

    public void setInterstitialListener(InterstitialListener listener) {
        this.listener = listener;
    }
}
