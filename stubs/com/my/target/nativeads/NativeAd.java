// Stand-in for myTarget SDK's NativeAd (only the members this tree calls).
package com.my.target.nativeads;

import com.my.target.common.BaseAd;
import com.my.target.common.models.ImageData;

public class NativeAd extends BaseAd {
    private final String adSource;
    private final Banner banner;

    public NativeAd(String adSource, Banner banner) {
        this.adSource = adSource;
        this.banner = banner;
    }

    public String getAdSource() {
        return adSource;
    }

    public Banner getBanner() {
        return banner;
    }

    public static class Banner {
        private final String title;
        private final String description;
        private final String category;
        private final String domain;
        private final String ctaText;
        private final boolean video;
        private final ImageData icon;
        private final ImageData image;

        public Banner(String title, String description, String category, String domain, String ctaText, boolean video,
                      ImageData icon, ImageData image) {
            this.title = title;
            this.description = description;
            this.category = category;
            this.domain = domain;
            this.ctaText = ctaText;
            this.video = video;
            this.icon = icon;
            this.image = image;
        }

        public String getTitle() {
            return title;
        }

        public String getDescription() {
            return description;
        }

        public String getCategory() {
            return category;
        }

        public String getDomain() {
            return domain;
        }

        public String getCtaText() {
            return ctaText;
        }

        public boolean hasVideo() {
            return video;
        }

        public ImageData getIcon() {
            return icon;
        }

        public ImageData getImage() {
            return image;
        }
    }
}
