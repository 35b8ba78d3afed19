package com.mibefen.unity.mediation.max;

/**
 * The field names of the MAX Unity ad manager in the old plugin versions, which report no VERSION.
 */
public class OldApplovinVersionsAdManager extends NewApplovinVersionsAdManager {

    public OldApplovinVersionsAdManager() {
        // The same fields under the old plugin's sInstance and m-prefixed names.
        super("sInstance", "mSdk", "mAdViews", "mAdViewPositions", "mAdViewOffsets", "mInterstitials", "mRewardedAds");
    }
}
