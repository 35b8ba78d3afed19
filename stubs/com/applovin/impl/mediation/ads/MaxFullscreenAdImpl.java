// Stand-in for AppLovin MAX SDK's MaxFullscreenAdImpl (only the members this tree calls).
package com.applovin.impl.mediation.ads;

import com.applovin.mediation.MaxAdRevenueListener;

public class MaxFullscreenAdImpl {
    private MaxAdRevenueListener revenueListener;

    public void setRevenueListener(MaxAdRevenueListener revenueListener) {
        this.revenueListener = revenueListener;
    }
}
