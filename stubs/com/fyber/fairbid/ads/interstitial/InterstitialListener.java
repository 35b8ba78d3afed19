// Stand-in for Fyber FairBid SDK's InterstitialListener (only the members this tree calls).
package com.fyber.fairbid.ads.interstitial;

import com.fyber.fairbid.ads.ImpressionData;

public interface InterstitialListener {
    void onAvailable(String placementId);

    void onUnavailable(String placementId);

    void onShow(String placementId, ImpressionData impressionData);

    void onShowFailure(String placementId, ImpressionData impressionData);

    void onClick(String placementId);

    void onHide(String placementId);

    void onRequestStart(String fairBidVersion, String placementId);
}
