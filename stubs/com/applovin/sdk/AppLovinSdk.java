// Stand-in for AppLovin MAX SDK's AppLovinSdk (only the members this tree calls).
package com.applovin.sdk;

import android.content.Context;

public class AppLovinSdk {
    public static final String VERSION = "12.1.0";

    private static AppLovinSdk instance;

    private final AppLovinSdkSettings settings = new AppLovinSdkSettings();
    private String sdkKey;

    public static synchronized AppLovinSdk getInstance(Context context) {
        if (instance == null) {
            instance = new AppLovinSdk();
        }
        return instance;
    }

    public AppLovinSdkSettings getSettings() {
        return settings;
    }

    /**
     * Always null in this stub, unlike the SDK, which returns the app's configured SDK key.
     */
    public String getSdkKey() {
        return sdkKey;
    }
}
