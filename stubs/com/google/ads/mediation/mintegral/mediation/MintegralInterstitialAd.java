// Stand-in for the Google Mobile Ads Mintegral mediation adapter's MintegralInterstitialAd (type only).
package com.google.ads.mediation.mintegral.mediation;

public class MintegralInterstitialAd {
}
