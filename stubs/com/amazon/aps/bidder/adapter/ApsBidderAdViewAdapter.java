/* Stand-in for the Amazon APS SDK, which no registry serves (members the renlarix bidder adapter calls only). */
package com.amazon.aps.bidder.adapter;

import android.content.Context;

import com.amazon.aps.ads.ApsAd;
import com.amazon.aps.ads.listeners.ApsAdListener;

public interface ApsBidderAdViewAdapter {
    void loadAdView(Context context, ApsAd ad, ApsAdListener listener);
}
