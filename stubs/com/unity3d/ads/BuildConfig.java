// Stand-in for Unity Ads SDK's BuildConfig (only the members this tree calls).
package com.unity3d.ads;

public final class BuildConfig {
    public static final String VERSION_NAME = "4.12.2";
}
