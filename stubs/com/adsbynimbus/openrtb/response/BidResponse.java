// Stand-in for Nimbus SDK's BidResponse (only the members this tree calls).
package com.adsbynimbus.openrtb.response;

public class BidResponse {
    public final String type;
    public final String auction_id;
    public final int bid_in_cents;
    public final String network;
    public final String crid;
    public final String markup;

    public BidResponse(String type, String auction_id, int bid_in_cents, String network, String crid, String markup) {
        this.type = type;
        this.auction_id = auction_id;
        this.bid_in_cents = bid_in_cents;
        this.network = network;
        this.crid = crid;
        this.markup = markup;
    }
}
