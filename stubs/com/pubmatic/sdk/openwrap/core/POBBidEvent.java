// Stand-in for PubMatic OpenWrap SDK's POBBidEvent (only the members this tree calls).
package com.pubmatic.sdk.openwrap.core;

public interface POBBidEvent {
    POBBid getBid();
}
