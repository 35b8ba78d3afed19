// Stand-in for Vungle SDK's BaseAd (only the members this tree calls).
package com.vungle.ads;

public class BaseAd {
    private final String creativeId;

    public BaseAd(String creativeId) {
        this.creativeId = creativeId;
    }

    public String getCreativeId() {
        return creativeId;
    }
}
