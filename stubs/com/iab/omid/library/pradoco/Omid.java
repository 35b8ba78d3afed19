/*
 * Stand-in for the IAB Open Measurement SDK (partner build "pradoco"), which no registry serves:
 * activation only records that it happened.
 */
package com.iab.omid.library.pradoco;

import android.content.Context;

public final class Omid {
    private static boolean active;

    private Omid() {
    }

    public static void activate(Context applicationContext) {
        if (applicationContext == null) throw new IllegalArgumentException("Application Context cannot be null");
        active = true;
    }

    public static boolean isActive() {
        return active;
    }
}
