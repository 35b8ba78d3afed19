// Stand-in for Bigo Ads SDK's NativeAd (only the members this tree calls).
package sg.bigo.ads.api;

public class NativeAd extends Ad {
    private String title;
    private String description;
    private String callToAction;
    private String advertiser;
    private String warning;
    private boolean icon;
    private CreativeType creativeType;
    private VideoController videoController;

    public NativeAd(String creativeId) {
        super(creativeId);
    }

    /**
     * Returns whatever setIcon stored, false by default; no icon is loaded here.
     */
    public boolean hasIcon() {
        return icon;
    }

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

    public String getAdvertiser() {
        return advertiser;
    }

    public void setAdvertiser(String advertiser) {
        this.advertiser = advertiser;
    }

    public String getWarning() {
        return warning;
    }

    public void setWarning(String warning) {
        this.warning = warning;
    }

    public void setIcon(boolean icon) {
        this.icon = icon;
    }

    /**
     * Null until setCreativeType runs; the enum here holds only VIDEO.
     */
    public CreativeType getCreativeType() {
        return creativeType;
    }

    public void setCreativeType(CreativeType creativeType) {
        this.creativeType = creativeType;
    }

    public VideoController getVideoController() {
        return videoController;
    }

    public void setVideoController(VideoController videoController) {
        this.videoController = videoController;
    }

    public enum CreativeType {
        VIDEO
    }
}
