// Stand-in for Meta Audience Network SDK's BuildConfig (only the members this tree calls).
package com.facebook.ads;

public final class BuildConfig {
    public static final String VERSION_NAME = "6.18.0";
}
