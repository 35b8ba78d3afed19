/* Stand-in for the Amazon APS SDK, which no registry serves (members the renlarix bidder adapter calls only): an ad the host won for a bidder, with the bidder's bridging extra. */
package com.amazon.aps.ads;

import com.amazon.aps.ads.model.ApsAdFormat;

import org.json.JSONObject;

public class ApsAd {
    private final JSONObject bridgingBidderExtra;
    private final ApsAdFormat apsAdFormat;
    private final ApsAdView adView = new ApsAdView();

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
}
