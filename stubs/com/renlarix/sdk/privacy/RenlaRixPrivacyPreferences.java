/* Stand-in for the renlarix ad SDK, which no registry serves (members the APS bidder adapter calls only): the user's privacy choices sent with a bidding token (none are set here). */
package com.renlarix.sdk.privacy;

public final class RenlaRixPrivacyPreferences {
    private RenlaRixPrivacyPreferences() {
    }

    public static final class Builder {
        public RenlaRixPrivacyPreferences build() {
            return new RenlaRixPrivacyPreferences();
        }
    }
}
