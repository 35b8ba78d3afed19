// Stand-in for Pangle SDK's PangleAd (only the members this tree calls).
package com.bytedance.sdk.openadsdk.api;

import java.util.Map;

public class PangleAd {
    private final Map<String, Object> mediaExtraInfo;

    public PangleAd(Map<String, Object> mediaExtraInfo) {
        this.mediaExtraInfo = mediaExtraInfo;
    }

    public Map<String, Object> getMediaExtraInfo() {
        return mediaExtraInfo;
    }
}
