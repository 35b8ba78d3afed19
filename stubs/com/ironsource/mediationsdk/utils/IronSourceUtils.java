// Stand-in for ironSource SDK's IronSourceUtils (the version the ad-quality SDK reads by name).
package com.ironsource.mediationsdk.utils;

public final class IronSourceUtils {
    public static final String SDK_VERSION = "8.4.0";
}
