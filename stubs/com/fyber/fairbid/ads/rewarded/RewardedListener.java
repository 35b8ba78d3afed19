// Stand-in for Fyber FairBid SDK's RewardedListener (only the members this tree calls).
package com.fyber.fairbid.ads.rewarded;

import com.fyber.fairbid.ads.ImpressionData;

public interface RewardedListener {
    void onAvailable(String placementId);

    void onUnavailable(String placementId);

    void onShow(String placementId, ImpressionData impressionData);

    void onShowFailure(String placementId, ImpressionData impressionData);

    void onClick(String placementId);

    void onHide(String placementId);

    void onRequestStart(String fairBidVersion, String placementId);

    void onCompletion(String placementId, boolean userRewarded);
}
