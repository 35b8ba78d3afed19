/* Stand-in for the Amazon APS SDK, which no registry serves (members the renlarix bidder adapter calls only): analytics events are only logged under the tag "APSAnalytics". */
package com.amazon.aps.shared;

import android.util.Log;

import com.amazon.aps.shared.analytics.APSEventSeverity;
import com.amazon.aps.shared.analytics.APSEventType;

public final class APSAnalytics {
    private APSAnalytics() {
    }

    public static void logEvent(APSEventSeverity severity, APSEventType type, String message) {
        logEvent(severity, type, message, null);
    }

    public static void logEvent(APSEventSeverity severity, APSEventType type, Exception exception) {
        logEvent(severity, type, String.valueOf(exception), exception);
    }

    public static void logEvent(APSEventSeverity severity, APSEventType type, String message, Exception exception) {
        Log.e("APSAnalytics", severity + " " + type + " " + message);
    }
}
