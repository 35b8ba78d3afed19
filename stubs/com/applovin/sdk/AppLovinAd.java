// Stand-in for AppLovin MAX SDK's AppLovinAd (only the members this tree calls).
package com.applovin.sdk;

public interface AppLovinAd {
}
