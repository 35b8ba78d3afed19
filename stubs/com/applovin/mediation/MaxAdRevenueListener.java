// Stand-in for AppLovin MAX SDK's MaxAdRevenueListener (only the members this tree calls).
package com.applovin.mediation;

public interface MaxAdRevenueListener {
    void onAdRevenuePaid(MaxAd ad);
}
