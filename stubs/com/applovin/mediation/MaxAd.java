// Stand-in for AppLovin MAX SDK's MaxAd (only the members this tree calls).
package com.applovin.mediation;

import android.net.Uri;
import java.util.List;

/**
 * This stub is a plain class built from an ad unit id and filled in through public setters, unlike
 * the SDK, where MaxAd is an interface whose values MAX itself supplies and which offers the host
 * getters only.
 */
public class MaxAd {
    private final String adUnitId;
    private String networkName;
    private String networkPlacement;
    private String placement;
    private double revenue;
    private String revenuePrecision;
    private String dspName;
    private String dspId;
    private String creativeId;
    private String adReviewCreativeId;
    private Size size;
    private Waterfall waterfall;
    private NativeAd nativeAd;
    private Object networkAd;

    public MaxAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public String getNetworkName() {
        return networkName;
    }

    public void setNetworkName(String networkName) {
        this.networkName = networkName;
    }

    public String getNetworkPlacement() {
        return networkPlacement;
    }

    public void setNetworkPlacement(String networkPlacement) {
        this.networkPlacement = networkPlacement;
    }

    public String getPlacement() {
        return placement;
    }

    public void setPlacement(String placement) {
        this.placement = placement;
    }

    public double getRevenue() {
        return revenue;
    }

    public void setRevenue(double revenue) {
        this.revenue = revenue;
    }

    public String getRevenuePrecision() {
        return revenuePrecision;
    }

    public void setRevenuePrecision(String revenuePrecision) {
        this.revenuePrecision = revenuePrecision;
    }

    public String getDspName() {
        return dspName;
    }

    public void setDspName(String dspName) {
        this.dspName = dspName;
    }

    public String getDspId() {
        return dspId;
    }

    public void setDspId(String dspId) {
        this.dspId = dspId;
    }

    public String getCreativeId() {
        return creativeId;
    }

    public void setCreativeId(String creativeId) {
        this.creativeId = creativeId;
    }

    public String getAdReviewCreativeId() {
        return adReviewCreativeId;
    }

    public void setAdReviewCreativeId(String adReviewCreativeId) {
        this.adReviewCreativeId = adReviewCreativeId;
    }

    public Size getSize() {
        return size;
    }

    public void setSize(Size size) {
        this.size = size;
    }

    public Waterfall getWaterfall() {
        return waterfall;
    }

    public void setWaterfall(Waterfall waterfall) {
        this.waterfall = waterfall;
    }

    public NativeAd getNativeAd() {
        return nativeAd;
    }

    public void setNativeAd(NativeAd nativeAd) {
        this.nativeAd = nativeAd;
    }

    /** The ad that the winning network loaded, which MAX keeps behind this one. */
    public void setNetworkAd(Object networkAd) {
        this.networkAd = networkAd;
    }

    public static class Size {
        private final int width;
        private final int height;

        public Size(int width, int height) {
            this.width = width;
            this.height = height;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }
    }

    public static class Waterfall {
        private final List<MaxNetworkResponseInfo> networkResponses;

        public Waterfall(List<MaxNetworkResponseInfo> networkResponses) {
            this.networkResponses = networkResponses;
        }

        public List<MaxNetworkResponseInfo> getNetworkResponses() {
            return networkResponses;
        }
    }

    public static class NativeAd {
        private final String title;
        private final String advertiser;
        private final String body;
        private final String callToAction;
        private final float mediaContentAspectRatio;
        private final Image icon;

        public NativeAd(String title, String advertiser, String body, String callToAction, float mediaContentAspectRatio,
                        Image icon) {
            this.title = title;
            this.advertiser = advertiser;
            this.body = body;
            this.callToAction = callToAction;
            this.mediaContentAspectRatio = mediaContentAspectRatio;
            this.icon = icon;
        }

        public String getTitle() {
            return title;
        }

        public String getAdvertiser() {
            return advertiser;
        }

        public String getBody() {
            return body;
        }

        public String getCallToAction() {
            return callToAction;
        }

        public float getMediaContentAspectRatio() {
            return mediaContentAspectRatio;
        }

        public Image getIcon() {
            return icon;
        }
    }

    public static class Image {
        private final Uri uri;

        public Image(Uri uri) {
            this.uri = uri;
        }

        public Uri getUri() {
            return uri;
        }
    }
}
