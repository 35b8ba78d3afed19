// Stand-in for Meta Audience Network SDK's InterstitialAd (only the members this tree calls).
package com.facebook.ads;

public class InterstitialAd implements Ad {
    /** The loaded ad's data, JSON text as the network serves it (a mediation reads it by reflection). */
    private final String adData;

    public InterstitialAd() {
        this(null);
    }

    public InterstitialAd(String adData) {
        this.adData = adData;
    }
}
