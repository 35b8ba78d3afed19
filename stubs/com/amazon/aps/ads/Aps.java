// Stand-in for the Amazon APS SDK's entry class: only the version that the adapter probe reads.
package com.amazon.aps.ads;

public final class Aps {
    private Aps() {
    }

    public static String getSdkVersion() {
        return "aps-android-9.10.0";
    }
}
