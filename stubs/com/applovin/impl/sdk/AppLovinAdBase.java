// Stand-in for AppLovin MAX SDK's AppLovinAdBase (only the members this tree calls): an ad the AppLovin network
// loaded, holding the ad server's response (its "ads" with each ad's id, html and xml).
package com.applovin.impl.sdk;

import com.applovin.sdk.AppLovinAd;

import org.json.JSONObject;

public class AppLovinAdBase implements AppLovinAd {
    private final JSONObject fullResponse;

    public AppLovinAdBase(JSONObject fullResponse) {
        this.fullResponse = fullResponse;
    }
}
