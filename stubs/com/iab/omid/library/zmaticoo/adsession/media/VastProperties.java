/*
 * Stand-in for the IAB Open Measurement SDK (the build the Vallania SDK bundles): VAST properties.
 * Not the OM SDK: it keeps the calls made on it, so the SDK runs and a test can see them.
 */
package com.iab.omid.library.zmaticoo.adsession.media;

public final class VastProperties {
    public final boolean skippable;
    public final float skipOffset;

    private VastProperties(boolean skippable, float skipOffset) {
        this.skippable = skippable;
        this.skipOffset = skipOffset;
    }

    /**
     * autoPlay and position are dropped; the OM SDK keeps them.
     */
    public static VastProperties createVastPropertiesForSkippableMedia(float skipOffset, boolean autoPlay, Position position) {
        return new VastProperties(true, skipOffset);
    }

    public static VastProperties createVastPropertiesForNonSkippableMedia(boolean autoPlay, Position position) {
        return new VastProperties(false, 0);
    }
}
