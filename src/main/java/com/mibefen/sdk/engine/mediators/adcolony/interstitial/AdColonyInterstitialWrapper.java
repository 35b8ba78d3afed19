package com.mibefen.sdk.engine.mediators.adcolony.interstitial;

/**
 * What the app hands to the SDK as an AdColony interstitial's ad object; the SDK keeps it as the
 * ad and reads the interstitial from the listener's callbacks.
 */
public class AdColonyInterstitialWrapper {
}
