/*
 * Stand-in for the IAB Open Measurement SDK (the build the Vallania SDK bundles): an ad session's configuration.
 * Not the OM SDK: it keeps the calls made on it, so the SDK runs and a test can see them.
 */
package com.iab.omid.library.zmaticoo.adsession;

public final class AdSessionConfiguration {
    public final CreativeType creativeType;
    public final Owner impressionOwner;

    private AdSessionConfiguration(CreativeType creativeType, Owner impressionOwner) {
        this.creativeType = creativeType;
        this.impressionOwner = impressionOwner;
    }

    /**
     * Drops three arguments and skips the OM SDK's owner checks.
     */
    public static AdSessionConfiguration createAdSessionConfiguration(CreativeType creativeType, ImpressionType impressionType,
            Owner impressionOwner, Owner mediaEventsOwner, boolean isolateVerificationScripts) {
        return new AdSessionConfiguration(creativeType, impressionOwner);
    }
}
