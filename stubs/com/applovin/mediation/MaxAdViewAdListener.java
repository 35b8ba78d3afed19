// Stand-in for AppLovin MAX SDK's MaxAdViewAdListener (only the members this tree calls).
package com.applovin.mediation;

public interface MaxAdViewAdListener extends MaxAdListener {
    void onAdExpanded(MaxAd ad);

    void onAdCollapsed(MaxAd ad);
}
