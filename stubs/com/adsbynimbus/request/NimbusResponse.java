// Stand-in for Nimbus SDK's NimbusResponse (only the members this tree calls).
package com.adsbynimbus.request;

import com.adsbynimbus.openrtb.response.BidResponse;

public class NimbusResponse {
    private final BidResponse bid;

    public NimbusResponse(BidResponse bid) {
        this.bid = bid;
    }

    public BidResponse getBid() {
        return bid;
    }
}
