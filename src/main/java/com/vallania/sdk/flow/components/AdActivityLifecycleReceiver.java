/*
 * Receives the lifecycle actions that AdActivity broadcasts and forwards each one to the Listener
 * method of the same name. getIntentFilter subscribes to all seven actions. onReceive acts only on
 * intents whose broadcastIdentifier extra equals the id given to the constructor, so one receiver
 * follows one activity. Configuration changes are forwarded only when a Configuration is found in
 * the intent.
 */
package com.vallania.sdk.flow.components;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;

import com.vallania.sdk.ads.banner.BannerLogFormatter;
import com.vallania.sdk.base.common.BaseBroadcastReceiver;
import com.vallania.sdk.base.common.logging.VallaniaLog;

public class AdActivityLifecycleReceiver extends BaseBroadcastReceiver {
    public final BaseComponent listener;

    public AdActivityLifecycleReceiver(long broadcastId, Listener listener) {
        super(broadcastId);
        // The listener must also be a BaseComponent. It is stored as one and cast back to Listener
        // at each dispatch, and any other object makes this cast throw.
        this.listener = (BaseComponent) listener;
    }

    @Override
    public final IntentFilter getIntentFilter() {
        // These strings match the ones AdActivity sends; a new action needs both an entry here and
        // a branch in onReceive.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.maticoo.action.adactivity.created");
        intentFilter.addAction("com.maticoo.action.adactivity.started");
        intentFilter.addAction("com.maticoo.action.adactivity.resumed");
        intentFilter.addAction("com.maticoo.action.adactivity.paused");
        intentFilter.addAction("com.maticoo.action.adactivity.stopped");
        intentFilter.addAction("com.maticoo.action.adactivity.destroyed");
        intentFilter.addAction("com.maticoo.action.adactivity.configurationChanged");
        return intentFilter;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // Intents without the extra read as -1. For example, a receiver built with id 42 ignores
        // intents carrying 7 or no id at all.
        if (listener != null && identifier == intent.getLongExtra("broadcastIdentifier", -1)) {
            String action = intent.getAction();
            if ("com.maticoo.action.adactivity.created".equals(action)) {
                ((Listener)listener).onCreated();
            } else if ("com.maticoo.action.adactivity.started".equals(action)) {
                ((Listener)listener).onStarted();
            } else if ("com.maticoo.action.adactivity.resumed".equals(action)) {
                ((Listener)listener).onResumed();
            } else if ("com.maticoo.action.adactivity.paused".equals(action)) {
                ((Listener)listener).onPaused();
            } else if ("com.maticoo.action.adactivity.stopped".equals(action)) {
                ((Listener)listener).onStopped();
            } else if ("com.maticoo.action.adactivity.destroyed".equals(action)) {
                ((Listener)listener).onDestroyed();
            } else if("com.maticoo.action.adactivity.configurationChanged".equals(action)) {
                try{
                    // A missing extra leaves the listener uncalled, and read errors are logged
                    // rather than thrown out of onReceive.
                    Configuration commonConfiguration = intent.getParcelableExtra("broadcast_ad_configuration");
                    if (commonConfiguration != null) {
                        ((Listener)listener).onConfigurationChanged(commonConfiguration);
                    }
                } catch(Exception e) {
                    VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                            BannerLogFormatter.format("    >> [AdActivityLifecycleReceiver]  receive onConfigurationChanged Failed: ",
                            e));
                }
            }
        }
    }

    /**
     * Has one method per action in getIntentFilter; onConfigurationChanged gets the Configuration
     * read from the intent.
     */
    public interface Listener {
        void onCreated();
        void onStarted();
        void onResumed();
        void onPaused();
        void onStopped();
        void onDestroyed();
        void onConfigurationChanged(Configuration configuration);
    }
}
