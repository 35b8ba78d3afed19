// Stand-in for PubMatic OpenWrap SDK's POBRequest (only the members this tree calls).
package com.pubmatic.sdk.openwrap.core;

public class POBRequest {
    private final String adUnitId;

    public POBRequest(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }
}
