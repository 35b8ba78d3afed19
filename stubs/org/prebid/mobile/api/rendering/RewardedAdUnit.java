// Stand-in for Prebid Mobile SDK's RewardedAdUnit (only the members this tree calls).
package org.prebid.mobile.api.rendering;

import org.prebid.mobile.rendering.bidding.data.bid.BidResponse;

public class RewardedAdUnit {
    private final BidResponse bidResponse;

    public RewardedAdUnit(BidResponse bidResponse) {
        this.bidResponse = bidResponse;
    }

    public BidResponse getBidResponse() {
        return bidResponse;
    }
}
