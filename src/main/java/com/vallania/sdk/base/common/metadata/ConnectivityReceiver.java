/*
 * Listens for connectivity-change broadcasts. For each one that carries a non-null context, it
 * schedules a ConnectTypeTask on the light executor to refresh the shared NetworkMetaData connect
 * code. An exception thrown while scheduling is swallowed, so it does not propagate out of
 * onReceive.
 */
package com.vallania.sdk.base.common.metadata;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.vallania.sdk.base.common.executor.ExecutorManager;

public final class ConnectivityReceiver extends BroadcastReceiver {

    public final NetworkMetaData networkMeta;


    public ConnectivityReceiver(NetworkMetaData networkMetaData) {
        this.networkMeta = networkMetaData;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        if ("android.net.conn.CONNECTIVITY_CHANGE".equals(intent.getAction()) && context != null) {
            try {
                ExecutorManager.executeLight(new ConnectTypeTask(this.networkMeta, context), "ZMNetworkMetadata-updateConnectType");
            } catch (Exception unused) {
            }
        }
    }

}
