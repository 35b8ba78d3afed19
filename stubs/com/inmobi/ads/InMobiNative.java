// Stand-in for InMobi SDK's InMobiNative (only the members this tree calls).
package com.inmobi.ads;

/**
 * Unlike InMobi's class, whose texts and URLs come from a loaded ad, this stub gets them only
 * through its setters.
 */
public class InMobiNative {
    private String adTitle;
    private String adDescription;
    private String adCtaText;
    private String adIconUrl;
    private String adLandingPageUrl;

    public String getAdTitle() {
        return adTitle;
    }

    public void setAdTitle(String adTitle) {
        this.adTitle = adTitle;
    }

    public String getAdDescription() {
        return adDescription;
    }

    public void setAdDescription(String adDescription) {
        this.adDescription = adDescription;
    }

    public String getAdCtaText() {
        return adCtaText;
    }

    public void setAdCtaText(String adCtaText) {
        this.adCtaText = adCtaText;
    }

    public String getAdIconUrl() {
        return adIconUrl;
    }

    public void setAdIconUrl(String adIconUrl) {
        this.adIconUrl = adIconUrl;
    }

    public String getAdLandingPageUrl() {
        return adLandingPageUrl;
    }

    public void setAdLandingPageUrl(String adLandingPageUrl) {
        this.adLandingPageUrl = adLandingPageUrl;
    }
}
