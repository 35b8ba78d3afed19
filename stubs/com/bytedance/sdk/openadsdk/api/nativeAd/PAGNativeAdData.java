// Stand-in for Pangle SDK's PAGNativeAdData (only the members this tree calls).
package com.bytedance.sdk.openadsdk.api.nativeAd;

public class PAGNativeAdData {
    private final String title;
    private final String description;
    private final String buttonText;
    private final Image icon;
    private final PAGNativeMediaType mediaType;

    public PAGNativeAdData(String title, String description, String buttonText, Image icon, PAGNativeMediaType mediaType) {
        this.title = title;
        this.description = description;
        this.buttonText = buttonText;
        this.icon = icon;
        this.mediaType = mediaType;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getButtonText() {
        return buttonText;
    }

    public Image getIcon() {
        return icon;
    }

    public PAGNativeMediaType getMediaType() {
        return mediaType;
    }

    public enum PAGNativeMediaType {
        PAGNativeMediaTypeImage,
        PAGNativeMediaTypeVideo
    }

    /**
     * Holds only a URL, and getIcon returns it, where Pangle returns a PAGImageItem that also
     * gives width and height.
     */
    public static class Image {
        private final String imageUrl;

        public Image(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        public String getImageUrl() {
            return imageUrl;
        }
    }
}
