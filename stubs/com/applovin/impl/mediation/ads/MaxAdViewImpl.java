// Stand-in for AppLovin MAX SDK's MaxAdViewImpl (only the members this tree calls).
package com.applovin.impl.mediation.ads;

import com.applovin.mediation.MaxAdRevenueListener;

public class MaxAdViewImpl {
    private MaxAdRevenueListener revenueListener;

    public void setRevenueListener(MaxAdRevenueListener revenueListener) {
        this.revenueListener = revenueListener;
    }
}
