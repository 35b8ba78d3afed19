// Stand-in for Google Mobile Ads SDK's NativeCustomFormatAd (only the members this tree calls).
package com.google.android.gms.ads.nativead;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * In the SDK these assets come from the loaded ad, not from maps handed in.
 */
public class NativeCustomFormatAd {
    private final Map<String, CharSequence> texts;
    private final Map<String, NativeAd.Image> images;

    public NativeCustomFormatAd(Map<String, CharSequence> texts, Map<String, NativeAd.Image> images) {
        this.texts = texts;
        this.images = images;
    }

    public List<String> getAvailableAssetNames() {
        Set<String> names = new LinkedHashSet<>(texts.keySet());
        names.addAll(images.keySet());
        return new ArrayList<>(names);
    }

    public CharSequence getText(String assetName) {
        return texts.get(assetName);
    }

    public NativeAd.Image getImage(String assetName) {
        return images.get(assetName);
    }
}
