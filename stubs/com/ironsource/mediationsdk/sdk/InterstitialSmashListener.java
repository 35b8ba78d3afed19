// Stand-in for ironSource SDK's InterstitialSmashListener (only the members this tree calls).
package com.ironsource.mediationsdk.sdk;

public interface InterstitialSmashListener {
    void onInterstitialAdClosed();
}
