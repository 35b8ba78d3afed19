// Stand-in for Meta Audience Network SDK's InterstitialAdListener (only the members this tree calls).
package com.facebook.ads;

public interface InterstitialAdListener extends AdListener {
    void onInterstitialDisplayed(Ad ad);

    void onInterstitialDismissed(Ad ad);
}
