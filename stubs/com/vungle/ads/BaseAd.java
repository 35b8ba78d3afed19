// Stand-in for Vungle SDK's BaseAd (only the members this tree calls).
package com.vungle.ads;

import com.vungle.ads.internal.AdInternal;

public class BaseAd {
    private final String creativeId;
    /** The ad the SDK loaded, with its served payload; set when the ad service fills the ad. */
    private AdInternal adInternal;

    public BaseAd(String creativeId) {
        this.creativeId = creativeId;
    }

    public String getCreativeId() {
        return creativeId;
    }

    public void setAdInternal(AdInternal adInternal) {
        this.adInternal = adInternal;
    }
}
