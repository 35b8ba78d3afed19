// Stand-in for Prebid Mobile SDK's BidResponse (only the members this tree calls).
package org.prebid.mobile.rendering.bidding.data.bid;

import android.util.Size;

import java.util.List;

public class BidResponse {
    private final AdUnitConfiguration adUnitConfiguration;
    private final Bid winningBid;

    public BidResponse(AdUnitConfiguration adUnitConfiguration, Bid winningBid) {
        this.adUnitConfiguration = adUnitConfiguration;
        this.winningBid = winningBid;
    }

    public AdUnitConfiguration getAdUnitConfiguration() {
        return adUnitConfiguration;
    }

    /**
     * Returns the constructor's bid; the SDK's class selects it from parsed seat bids.
     */
    public Bid getWinningBid() {
        return winningBid;
    }

    public static class AdUnitConfiguration {
        private final List<Size> sizes;

        public AdUnitConfiguration(List<Size> sizes) {
            this.sizes = sizes;
        }

        public List<Size> getSizes() {
            return sizes;
        }
    }
}
