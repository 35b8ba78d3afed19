// Stand-in for Prebid Mobile SDK's InterstitialAdUnit (only the members this tree calls).
package org.prebid.mobile.api.rendering;

import org.prebid.mobile.rendering.bidding.data.bid.BidResponse;

public class InterstitialAdUnit {
    private final BidResponse bidResponse;

    public InterstitialAdUnit(BidResponse bidResponse) {
        this.bidResponse = bidResponse;
    }

    public BidResponse getBidResponse() {
        return bidResponse;
    }
}
