// Stand-in for Yandex Mobile Ads SDK's BuildConfig (the version the ad-quality SDK reads by name).
package com.yandex.mobile.ads;

public final class BuildConfig {
    public static final String VERSION_NAME = "7.5.0";
}
