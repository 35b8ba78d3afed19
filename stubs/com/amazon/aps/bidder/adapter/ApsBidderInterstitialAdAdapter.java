/* Stand-in for the Amazon APS SDK, which no registry serves (members the renlarix bidder adapter calls only). */
package com.amazon.aps.bidder.adapter;

import android.content.Context;

import com.amazon.aps.ads.ApsAd;
import com.amazon.aps.ads.listeners.ApsAdListener;

public interface ApsBidderInterstitialAdAdapter {
    void fetchInterstitialAd(Context context, ApsAd ad, ApsAdListener listener);
    void showInterstitialAd(Context context, ApsAd ad, ApsAdListener listener);
}
