// Stand-in for Vungle SDK's BuildConfig (only the members this tree calls).
package com.vungle.ads;

public final class BuildConfig {
    public static final String VERSION_NAME = "7.4.1";
}
