// Stand-in for BidMachine SDK's AuctionResult (only the members this tree calls).
package io.bidmachine;

public class AuctionResult {
    private final String creativeId;
    private final CreativeFormat creativeFormat;

    public AuctionResult(String creativeId, CreativeFormat creativeFormat) {
        this.creativeId = creativeId;
        this.creativeFormat = creativeFormat;
    }

    public String getCreativeId() {
        return creativeId;
    }

    public CreativeFormat getCreativeFormat() {
        return creativeFormat;
    }
}
