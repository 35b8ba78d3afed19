/*
 * Marker type with no methods, implemented by BannerViewContainer.
 */
package com.vallania.sdk.flow.components.banner;

public interface BannerContainer {
}
