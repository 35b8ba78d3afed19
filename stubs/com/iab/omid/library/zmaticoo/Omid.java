/*
 * Stand-in for the IAB Open Measurement SDK entry point (the build of it that the Vallania SDK
 * bundles). Not the OM SDK: it only keeps the activation state, so the SDK's code runs without it.
 */
package com.iab.omid.library.zmaticoo;

import android.content.Context;

public final class Omid {
    private static volatile boolean active;
    private static volatile long lastActivity;

    private Omid() {}

    public static void activate(Context context) {
        if (context == null) throw new IllegalArgumentException("Application Context cannot be null");
        active = true;
    }

    public static boolean isActive() {
        return active;
    }

    public static void updateLastActivity() {
        lastActivity = System.currentTimeMillis();
    }

    /**
     * A fixed value; the OM SDK returns its build's version.
     */
    public static String getVersion() {
        return "1.5.0-standin";
    }
}
