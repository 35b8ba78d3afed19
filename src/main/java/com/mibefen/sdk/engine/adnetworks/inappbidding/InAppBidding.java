package com.mibefen.sdk.engine.adnetworks.inappbidding;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibefen.sdk.engine.adformat.AdFormat;

/** The publisher's in-app bidding (Prebid) objects, looked up by format and ad unit. */
public interface InAppBidding {
    @Nullable
    Object getPrebidObject(@NonNull AdFormat adFormat, @Nullable String adUnitId);

    @Nullable
    Object getAmazonObject(@NonNull AdFormat adFormat, @NonNull String mediationAdUnitId);
}
