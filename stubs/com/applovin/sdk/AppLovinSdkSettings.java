// Stand-in for AppLovin MAX SDK's AppLovinSdkSettings (only the members this tree calls).
package com.applovin.sdk;

public class AppLovinSdkSettings {
    private boolean muted;

    /**
     * Only stored; the real setting mutes the SDK's ads.
     */
    public void setMuted(boolean muted) {
        this.muted = muted;
    }
}
