// Stand-in for Fyber Marketplace SDK's InneractiveAdManager (only the members this tree calls).
package com.fyber.inneractive.sdk.external;

public class InneractiveAdManager {
    private static boolean muteVideo;

    public static String getVersion() {
        // A fixed string here; the SDK reports its own build.
        return "8.3.1";
    }

    public static void setMuteVideo(boolean mute) {
        muteVideo = mute;
    }
}
