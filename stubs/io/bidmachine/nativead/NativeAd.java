// Stand-in for BidMachine SDK's NativeAd (only the members this tree calls).
package io.bidmachine.nativead;

import io.bidmachine.AuctionResult;

public class NativeAd extends b_2 {
    private final AuctionResult auctionResult;

    public NativeAd(AuctionResult auctionResult, String title, String description, String callToAction, boolean video,
                    Image icon, Image mainImage) {
        super(title, description, callToAction, video, icon, mainImage);
        this.auctionResult = auctionResult;
    }

    public AuctionResult getAuctionResult() {
        return auctionResult;
    }
}
