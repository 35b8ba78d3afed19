/* Stand-in for the Amazon APS SDK, which no registry serves (members the renlarix bidder adapter calls only): custom metrics are only logged under the tag "ApsMetrics". */
package com.amazon.aps.shared;

import android.util.Log;

public final class ApsMetrics {
    private ApsMetrics() {
    }

    public static void customEvent(String name, String value, Object extra) {
        Log.d("ApsMetrics", name + "=" + value);
    }
}
