// Stand-in for AppLovin MAX SDK's AppLovinAdBase (only the members this tree calls).
package com.applovin.impl.sdk;

import com.applovin.sdk.AppLovinAd;

public class AppLovinAdBase implements AppLovinAd {
}
