// Stand-in for Pangle SDK's PAGNativeAd (only the members this tree calls).
package com.bytedance.sdk.openadsdk.api.nativeAd;

import com.bytedance.sdk.openadsdk.api.PangleAd;

import java.util.Map;

public class PAGNativeAd extends PangleAd {
    private final PAGNativeAdData nativeAdData;

    public PAGNativeAd(Map<String, Object> mediaExtraInfo, PAGNativeAdData nativeAdData) {
        super(mediaExtraInfo);
        this.nativeAdData = nativeAdData;
    }

    public PAGNativeAdData getNativeAdData() {
        return nativeAdData;
    }
}
