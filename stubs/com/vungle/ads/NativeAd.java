// Stand-in for Vungle SDK's NativeAd (only the members this tree calls).
package com.vungle.ads;

public class NativeAd extends BaseAd {
    private String adTitle;
    private String adBodyText;
    private String adCallToActionText;
    private Double adStarRating;
    private String adSponsoredText;

    public NativeAd(String creativeId) {
        super(creativeId);
    }

    public String getAdTitle() {
        return adTitle;
    }

    public void setAdTitle(String adTitle) {
        this.adTitle = adTitle;
    }

    public String getAdBodyText() {
        return adBodyText;
    }

    public void setAdBodyText(String adBodyText) {
        this.adBodyText = adBodyText;
    }

    public String getAdCallToActionText() {
        return adCallToActionText;
    }

    public void setAdCallToActionText(String adCallToActionText) {
        this.adCallToActionText = adCallToActionText;
    }

    public Double getAdStarRating() {
        return adStarRating;
    }

    public void setAdStarRating(Double adStarRating) {
        this.adStarRating = adStarRating;
    }

    public String getAdSponsoredText() {
        return adSponsoredText;
    }

    public void setAdSponsoredText(String adSponsoredText) {
        this.adSponsoredText = adSponsoredText;
    }
}
