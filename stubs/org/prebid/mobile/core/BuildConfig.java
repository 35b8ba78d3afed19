// Stand-in for Prebid Mobile SDK's BuildConfig (only the members this tree calls).
package org.prebid.mobile.core;

public final class BuildConfig {
    public static final String VERSION = "2.2.3";
}
