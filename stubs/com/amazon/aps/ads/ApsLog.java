/* Stand-in for the Amazon APS SDK, which no registry serves (members the renlarix bidder adapter calls only): logs to logcat. */
package com.amazon.aps.ads;

import android.util.Log;

public final class ApsLog {
    private ApsLog() {
    }

    public static void d(String tag, String message) { Log.d(tag, message); }

    public static void i(String tag, String message) { Log.i(tag, message); }

    public static void e(String tag, String message) { Log.e(tag, message); }
}
