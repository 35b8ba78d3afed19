/*
 * init starts a background ConnectTypeTask and registers a ConnectivityReceiver, and both are
 * given this object; connectType is volatile, so a write from another thread is seen by readers.
 */
package com.vallania.sdk.base.common.metadata;

import android.content.Context;
import android.content.IntentFilter;

import com.vallania.sdk.base.common.executor.ExecutorManager;

/**
 * The device's connection type, refreshed in the background and on each connectivity change.
 */
public final class NetworkMetaData {
    public volatile int connectType;

    public void init(Context context) {
        // A null context skips both; a failed registration is swallowed, leaving only the one-time
        // task.
        if (context != null) {
            ExecutorManager.executeLight(new ConnectTypeTask(this, context), "ZMNetworkMetadata-updateConnectType");
            try {
                context.registerReceiver(new ConnectivityReceiver(this), new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
            } catch (Exception ignored) {
            }
        }
    }
}
