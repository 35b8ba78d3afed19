// Stand-in for the Google Mobile Ads Mintegral mediation adapter's MintegralRewardedAd (type only).
package com.google.ads.mediation.mintegral.mediation;

public class MintegralRewardedAd {
}
