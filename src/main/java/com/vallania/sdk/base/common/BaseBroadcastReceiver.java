/*
 * Base for receivers of local broadcasts that carry a numeric identifier. broadcastAction sends an
 * intent holding the action, the identifier under "broadcastIdentifier" and an ad configuration
 * taken from the map. register keeps the context and subscribes a receiver with the subclass's
 * filter, and unregister uses that kept context. Failures in each step are logged, not thrown.
 */
package com.vallania.sdk.base.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;

import com.vallania.sdk.ads.banner.BannerLogFormatter;
import com.vallania.sdk.base.common.logging.VallaniaLog;
import com.vallania.sdk.flow.components.AdActivity;
import com.vallania.sdk.flow.components.AdActivityLifecycleReceiver;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public abstract class BaseBroadcastReceiver extends BroadcastReceiver {
    public Context context;

    public final long identifier;

    public BaseBroadcastReceiver(long identifier) {
        this.identifier = identifier;
    }

    public static void broadcastAction(AdActivity adActivity, long identifier, String action, ConcurrentHashMap<String, Object> map) {
        Intent intent;
        try {
            intent = new Intent(action);
            intent.putExtra("broadcastIdentifier", identifier);
            putIntentData(map, intent);
            // A null activity throws here and ends in the log below, and the intent is then not
            // sent.
            LocalBroadcaster.getInstance(adActivity.getApplicationContext()).sendBroadcast(intent);
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, BannerLogFormatter.format("    >> [BaseBroadcastReceiver] broadcastAction Failed: ", e));
        }
    }

    public static void putIntentData(ConcurrentHashMap<String, Object> map, Intent intent) {

        if (map != null){
            try {
                for (Map.Entry<String, Object> entry : map.entrySet()) {
                    String key = entry.getKey();
                    Object value = entry.getValue();
                    // Only the "ad_activity_configuration" entry is copied, renamed to
                    // "broadcast_ad_configuration"; other keys are ignored. A value that is not a
                    // Configuration throws on the cast, which is caught below and stops the loop.
                    if (key.equals("ad_activity_configuration")) {
                        intent.putExtra("broadcast_ad_configuration", (Configuration) value);
                    }
                }
            } catch (Exception e) {
                VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, BannerLogFormatter.format("    >> [BaseBroadcastReceiver]  putIntentData Failed: ", e));
            }
        }
    }

    public final void register(AdActivityLifecycleReceiver receiver, Context context) {
        this.context = context;
        try {
            // The filter comes from this instance's getIntentFilter, but the receiver subscribed
            // is the one passed in.
            LocalBroadcaster.getInstance(context).registerReceiver(getIntentFilter(), receiver);
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, BannerLogFormatter.format("    >> [BaseBroadcastReceiver]  register Failed: ", e));
        }
    }

    public final void unregister(BroadcastReceiver broadcastReceiver) {
        try {
            if (this.context != null) {
                if (broadcastReceiver != null) {
                    LocalBroadcaster.getInstance(this.context).unregisterReceiver(broadcastReceiver);
                    // The context is cleared only after an actual unregister, so a second call
                    // with no context left does nothing.
                    this.context = null;
                }
            }
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, BannerLogFormatter.format("    >> [BaseBroadcastReceiver]  unregister Failed: ", e));
        }
    }

    public abstract IntentFilter getIntentFilter();

}
