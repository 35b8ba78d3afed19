// Stand-in for Meta Audience Network SDK's NativeBannerAd (only the members this tree calls).
package com.facebook.ads;

public class NativeBannerAd extends NativeAdBase {
    public NativeBannerAd(String placementId) {
        super(placementId);
    }
}
