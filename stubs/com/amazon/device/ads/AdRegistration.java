/* Stand-in for the Amazon APS SDK, which no registry serves (members the renlarix bidder adapter calls only): the application context the host registered with. */
package com.amazon.device.ads;

import android.content.Context;

public final class AdRegistration {
    private static Context context;

    private AdRegistration() {
    }

    public static void setContext(Context appContext) {
        context = appContext.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}
