package com.mibefen.sdk.engine.adformat;

import androidx.annotation.Nullable;

/** The ad formats the SDK watches; the id is the number the config server uses. */
public enum AdFormat {
    /**
     * The ids are the server's numbers and are stored in database rows, so they must not change.
     */
    BANNER(1),
    INTERSTITIAL(2),
    REWARDED(3),
    NATIVE(4),
    REWARDED_INTERSTITIAL(5),
    SPLASH_SCREEN(6);

    private final int id;

    AdFormat(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    /** Interstitial, rewarded and rewarded interstitial ads cover the whole screen. */
    public boolean isFullScreenFormat() {
        // BANNER, NATIVE and SPLASH_SCREEN are not fullscreen.
        return this == INTERSTITIAL || this == REWARDED || this == REWARDED_INTERSTITIAL;
    }

    /** The formats the SDK analyzes; a splash screen (or no format) is not one of them. */
    public static boolean isSupported(@Nullable AdFormat adFormat) {
        return adFormat != null && adFormat != SPLASH_SCREEN;
    }
}
