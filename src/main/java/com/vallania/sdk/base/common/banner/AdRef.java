/*
 * Wraps a BannerAd2 so the WebView host can be given its owner.
 */
package com.vallania.sdk.base.common.banner;

public final class AdRef {
    public final BannerAd2 owner;

    public AdRef(BannerAd2 owner) {
        this.owner = owner;
    }
}
