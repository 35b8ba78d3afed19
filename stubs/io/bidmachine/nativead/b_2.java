// Stand-in for BidMachine SDK's b_2 (only the members this tree calls).
package io.bidmachine.nativead;

public class b_2 {
    private final String title;
    private final String description;
    private final String callToAction;
    private final boolean video;
    private final Image icon;
    private final Image mainImage;

    public b_2(String title, String description, String callToAction, boolean video, Image icon, Image mainImage) {
        this.title = title;
        this.description = description;
        this.callToAction = callToAction;
        this.video = video;
        this.icon = icon;
        this.mainImage = mainImage;
    }

    public String h() {
        return title;
    }

    public String e() {
        return description;
    }

    public String d() {
        return callToAction;
    }

    public boolean hasVideo() {
        return video;
    }

    public Image getIcon() {
        return icon;
    }

    public Image getMainImage() {
        return mainImage;
    }

    public static class Image {
        private final String remoteUrl;

        public Image(String remoteUrl) {
            this.remoteUrl = remoteUrl;
        }

        public String getRemoteUrl() {
            return remoteUrl;
        }
    }
}
