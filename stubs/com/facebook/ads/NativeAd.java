// Stand-in for Meta Audience Network SDK's NativeAd (only the members this tree calls).
package com.facebook.ads;

public class NativeAd extends NativeAdBase {
    private String adCreativeType;

    public NativeAd(String placementId) {
        super(placementId);
    }

    /**
     * Typed as String here; the SDK returns its NativeAd.AdCreativeType enum.
     */
    public String getAdCreativeType() {
        return adCreativeType;
    }

    public void setAdCreativeType(String adCreativeType) {
        this.adCreativeType = adCreativeType;
    }
}
