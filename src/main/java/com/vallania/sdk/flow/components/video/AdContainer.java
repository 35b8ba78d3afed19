/*
 * Marker type for ad view holders; countdown tasks cast it to BannerVideoContainer.
 */
package com.vallania.sdk.flow.components.video;

public interface AdContainer {
}
