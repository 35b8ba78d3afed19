/* Stand-in for the Amazon APS SDK, which no registry serves (members the renlarix bidder adapter and the ad-quality Amazon banner wrapper call only): an ad the host won for a bidder, with the bidder's bridging extra, its bid id and creative id. */
package com.amazon.aps.ads;

import com.amazon.aps.ads.model.ApsAdFormat;

import org.json.JSONObject;

public class ApsAd {
    private final JSONObject bridgingBidderExtra;
    private final ApsAdFormat apsAdFormat;
    private final ApsAdView adView = new ApsAdView();
    private String bidId;
    private String crid;

    public ApsAd(JSONObject bridgingBidderExtra, ApsAdFormat apsAdFormat) {
        this.bridgingBidderExtra = bridgingBidderExtra;
        this.apsAdFormat = apsAdFormat;
    }

    public JSONObject getBridgingBidderExtra() {
        return bridgingBidderExtra;
    }

    public ApsAdFormat getApsAdFormat() {
        return apsAdFormat;
    }

    public ApsAdView getAdView() {
        return adView;
    }

    /**
     * Always null in this stub; the real ad returns its bid id.
     */
    public String getBidId() {
        return bidId;
    }

    public String getCrid() {
        return crid;
    }
}
