// Stand-in for Prebid Mobile SDK's NativeImage (only the members this tree calls).
package org.prebid.mobile;

public class NativeImage {
    private final String url;

    public NativeImage(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
