/* Stand-in for the AppLovin MAX SDK, which no registry serves (members the Prado adapter calls only): the host SDK instance handed to adapters. */
package com.applovin.sdk;

public class AppLovinSdk {
}
