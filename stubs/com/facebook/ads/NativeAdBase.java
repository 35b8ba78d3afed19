// Stand-in for Meta Audience Network SDK's NativeAdBase (only the members this tree calls).
package com.facebook.ads;

/**
 * Every value starts null and changes only through a setter; the Meta SDK has no public setters
 * here and fills these from the loaded ad.
 */
public class NativeAdBase implements Ad {
    private final String placementId;
    private String advertiserName;
    private String adHeadline;
    private String adBodyText;
    private String adUntrimmedBodyText;
    private String adCallToAction;
    private Double adStarRating;
    private Image adIcon;
    private Image adChoicesIcon;
    private Image adCoverImage;
    private String adChoicesImageUrl;
    private String adChoicesLinkUrl;
    private String adChoicesText;
    private String adLinkDescription;
    private String adSocialContext;
    private String adTranslation;
    private String promotedTranslation;
    private String sponsoredTranslation;

    /**
     * The Meta SDK's native ads are built with a Context as well as the placement ID.
     */
    public NativeAdBase(String placementId) {
        this.placementId = placementId;
    }

    public String getPlacementId() {
        return placementId;
    }

    public String getAdvertiserName() {
        return advertiserName;
    }

    public void setAdvertiserName(String advertiserName) {
        this.advertiserName = advertiserName;
    }

    public String getAdHeadline() {
        return adHeadline;
    }

    public void setAdHeadline(String adHeadline) {
        this.adHeadline = adHeadline;
    }

    public String getAdBodyText() {
        return adBodyText;
    }

    public void setAdBodyText(String adBodyText) {
        this.adBodyText = adBodyText;
    }

    public String getAdUntrimmedBodyText() {
        return adUntrimmedBodyText;
    }

    public void setAdUntrimmedBodyText(String adUntrimmedBodyText) {
        this.adUntrimmedBodyText = adUntrimmedBodyText;
    }

    public String getAdCallToAction() {
        return adCallToAction;
    }

    public void setAdCallToAction(String adCallToAction) {
        this.adCallToAction = adCallToAction;
    }

    public Double getAdStarRating() {
        return adStarRating;
    }

    public void setAdStarRating(Double adStarRating) {
        this.adStarRating = adStarRating;
    }

    public Image getAdIcon() {
        return adIcon;
    }

    public void setAdIcon(Image adIcon) {
        this.adIcon = adIcon;
    }

    public Image getAdChoicesIcon() {
        return adChoicesIcon;
    }

    public void setAdChoicesIcon(Image adChoicesIcon) {
        this.adChoicesIcon = adChoicesIcon;
    }

    public Image getAdCoverImage() {
        return adCoverImage;
    }

    public void setAdCoverImage(Image adCoverImage) {
        this.adCoverImage = adCoverImage;
    }

    public String getAdChoicesImageUrl() {
        return adChoicesImageUrl;
    }

    public void setAdChoicesImageUrl(String adChoicesImageUrl) {
        this.adChoicesImageUrl = adChoicesImageUrl;
    }

    public String getAdChoicesLinkUrl() {
        return adChoicesLinkUrl;
    }

    public void setAdChoicesLinkUrl(String adChoicesLinkUrl) {
        this.adChoicesLinkUrl = adChoicesLinkUrl;
    }

    public String getAdChoicesText() {
        return adChoicesText;
    }

    public void setAdChoicesText(String adChoicesText) {
        this.adChoicesText = adChoicesText;
    }

    public String getAdLinkDescription() {
        return adLinkDescription;
    }

    public void setAdLinkDescription(String adLinkDescription) {
        this.adLinkDescription = adLinkDescription;
    }

    public String getAdSocialContext() {
        return adSocialContext;
    }

    public void setAdSocialContext(String adSocialContext) {
        this.adSocialContext = adSocialContext;
    }

    public String getAdTranslation() {
        return adTranslation;
    }

    public void setAdTranslation(String adTranslation) {
        this.adTranslation = adTranslation;
    }

    public String getPromotedTranslation() {
        return promotedTranslation;
    }

    public void setPromotedTranslation(String promotedTranslation) {
        this.promotedTranslation = promotedTranslation;
    }

    public String getSponsoredTranslation() {
        return sponsoredTranslation;
    }

    public void setSponsoredTranslation(String sponsoredTranslation) {
        this.sponsoredTranslation = sponsoredTranslation;
    }

    /**
     * Holds only a URL; the Meta SDK's Image also reports width and height.
     */
    public static class Image {
        private final String url;

        public Image(String url) {
            this.url = url;
        }

        public String getUrl() {
            return url;
        }
    }
}
