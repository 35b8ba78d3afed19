// Stand-in for BidMachine SDK's BidMachineAd (only the members this tree calls).
package io.bidmachine;

public class BidMachineAd<A, B, C, D, E, F> {
    private final AuctionResult auctionResult;

    public BidMachineAd(AuctionResult auctionResult) {
        this.auctionResult = auctionResult;
    }

    public AuctionResult getAuctionResult() {
        return auctionResult;
    }
}
