// Stand-in for Prebid Mobile SDK's PrebidNativeAd (only the members this tree calls).
package org.prebid.mobile;

import java.util.List;

/**
 * Every field stays null until its setter runs; nothing here builds the ad from native markup.
 */
public class PrebidNativeAd {
    private String title;
    private String description;
    private String callToAction;
    private String sponsoredBy;
    private String iconUrl;
    private String imageUrl;
    private List<NativeImage> images;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getCallToAction() {
        return callToAction;
    }

    public void setCallToAction(String callToAction) {
        this.callToAction = callToAction;
    }

    public String getSponsoredBy() {
        return sponsoredBy;
    }

    public void setSponsoredBy(String sponsoredBy) {
        this.sponsoredBy = sponsoredBy;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public List<NativeImage> getImages() {
        return images;
    }

    public void setImages(List<NativeImage> images) {
        this.images = images;
    }
}
