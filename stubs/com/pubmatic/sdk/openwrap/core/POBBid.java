// Stand-in for PubMatic OpenWrap SDK's POBBid (only the members this tree calls).
package com.pubmatic.sdk.openwrap.core;

public class POBBid {
    private final double price;
    private final String partnerName;
    private final String creativeId;
    private final boolean video;
    private final String renderableContent;
    private final boolean won;

    public POBBid(double price, String partnerName, String creativeId, boolean video, String renderableContent, boolean won) {
        this.price = price;
        this.partnerName = partnerName;
        this.creativeId = creativeId;
        this.video = video;
        this.renderableContent = renderableContent;
        this.won = won;
    }

    public boolean isVideo() {
        return video;
    }

    public boolean hasWon() {
        return won;
    }

    public double getPrice() {
        return price;
    }

    public String getPartnerName() {
        return partnerName;
    }

    public String getCreativeId() {
        return creativeId;
    }

    public String getRenderableContent() {
        return renderableContent;
    }
}
