// Stand-in for Meta Audience Network SDK's InterstitialAd (only the members this tree calls).
package com.facebook.ads;

public class InterstitialAd implements Ad {
}
