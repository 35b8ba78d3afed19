/* Stand-in for the Amazon APS SDK, which no registry serves (members the renlarix bidder adapter calls only): whether the registered device is a tablet (smallest width of 600 dp or more). */
package com.amazon.device.ads;

import android.content.Context;

public final class DtbDeviceDataRetriever {
    private DtbDeviceDataRetriever() {
    }

    public static boolean isTablet() {
        Context context = AdRegistration.getContext();
        return context != null && context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }
}
