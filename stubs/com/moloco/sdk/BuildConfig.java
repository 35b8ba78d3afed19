// Stand-in for Moloco SDK's BuildConfig (only the members this tree calls).
package com.moloco.sdk;

public final class BuildConfig {
    public static final String SDK_VERSION_NAME = "3.1.0";
}
