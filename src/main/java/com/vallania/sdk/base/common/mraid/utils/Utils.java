/*
 * Converts between dp and px using the system display density, rounded to the nearest int; at
 * density 2.75, 10 dp gives 28 px.
 */
package com.vallania.sdk.base.common.mraid.utils;

import android.content.res.Resources;

public final class Utils {
    private Utils() {}

    public static int dpToPx(int dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    public static int pxToDp(int px) {
        return Math.round(px / Resources.getSystem().getDisplayMetrics().density);
    }
}
