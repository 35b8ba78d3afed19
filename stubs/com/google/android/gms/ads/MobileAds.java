// Stand-in for Google Mobile Ads SDK's MobileAds (only the members this tree calls).
package com.google.android.gms.ads;

public class MobileAds {
    private static float appVolume = 1f;
    private static boolean appMuted;

    public static String getVersion() {
        // A fixed string here; the SDK reports its own version.
        return "0.0.0";
    }

    public static void setAppVolume(float volume) {
        appVolume = volume;
    }

    public static void setAppMuted(boolean muted) {
        appMuted = muted;
    }
}
