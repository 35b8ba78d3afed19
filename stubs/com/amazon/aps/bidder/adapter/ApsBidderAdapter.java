/* Stand-in for the Amazon APS SDK, which no registry serves (members the renlarix bidder adapter calls only): the base class the host loads bidder adapters as. */
package com.amazon.aps.bidder.adapter;

import android.content.Context;

import com.amazon.aps.bidder.listeners.ApsBidderSDKInitializationListener;

import java.util.Map;

public abstract class ApsBidderAdapter {
    public abstract void cleanUp();

    public abstract String getAdapterSDKVersion();

    public abstract String getBidderSDKVersion();

    public abstract Map<String, Object> getSignal();

    public abstract void initialize(Context context, ApsBidderSDKInitializationListener listener);
}
