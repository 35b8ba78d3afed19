/*
 * Stand-in for Google Play services' App Set API. This host has no Play services, so there is no
 * client: getClient answers null, as the SDK's reflective caller handles.
 */
package com.google.android.gms.appset;

import android.content.Context;

public final class AppSet {
    private AppSet() {}

    /**
     * Declared as Object here; the real getClient returns an AppSetIdClient.
     */
    public static Object getClient(Context context) {
        return null;
    }
}
