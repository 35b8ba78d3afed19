// Stand-in for Amazon Publisher Services SDK's DTBAdResponse (only the members this tree calls).
package com.amazon.device.ads;

import android.os.Bundle;

public class DTBAdResponse {
    private final String bidId;
    private final String crid;
    private final Bundle renderingBundle;

    public DTBAdResponse(String bidId, String crid, Bundle renderingBundle) {
        this.bidId = bidId;
        this.crid = crid;
        this.renderingBundle = renderingBundle;
    }

    public String getBidId() {
        return bidId;
    }

    public String getCrid() {
        return crid;
    }

    public Bundle getRenderingBundle() {
        return renderingBundle;
    }
}
