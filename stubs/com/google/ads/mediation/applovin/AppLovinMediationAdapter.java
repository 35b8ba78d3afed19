// Stand-in for Google Mobile Ads AppLovin mediation adapter SDK's AppLovinMediationAdapter (only the members this tree calls).
package com.google.ads.mediation.applovin;

public class AppLovinMediationAdapter {
}
