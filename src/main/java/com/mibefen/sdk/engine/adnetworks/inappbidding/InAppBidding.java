package com.mibefen.sdk.engine.adnetworks.inappbidding;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibefen.sdk.engine.adformat.AdFormat;

/** The publisher's in-app bidding (Prebid) objects, looked up by format and ad unit. */
public interface InAppBidding {
    /**
     * Null when the publisher has no Prebid object for the format and unit. The unit id may be
     * null.
     */
    @Nullable
    Object getPrebidObject(@NonNull AdFormat adFormat, @Nullable String adUnitId);

    /** The Amazon bid for the ad unit; none unless the publisher bids through Amazon. */
    @Nullable
    default Object getAmazonObject(@NonNull AdFormat adFormat, @NonNull String adUnitId) {
        // Publishers override only the bidders they use.
        return null;
    }

    /** The Nimbus response for the ad unit; none unless the publisher bids through Nimbus. */
    @Nullable
    default Object getNimbusObject(@NonNull AdFormat adFormat, @NonNull String adUnitId) {
        return null;
    }
}
