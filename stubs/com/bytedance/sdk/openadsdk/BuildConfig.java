// Stand-in for Pangle SDK's BuildConfig (only the members this tree calls).
package com.bytedance.sdk.openadsdk;

public final class BuildConfig {
    public static final String VERSION_NAME = "6.2.0.5";
}
