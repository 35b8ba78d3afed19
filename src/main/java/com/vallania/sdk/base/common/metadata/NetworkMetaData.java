package com.vallania.sdk.base.common.metadata;

import android.content.Context;

import com.vallania.sdk.base.common.executor.ExecutorManager;

/**
 * The device's connection type, refreshed in the background.
 */
public final class NetworkMetaData {
    public volatile int connectType;

    public void init(Context context) {
        if (context != null) {
            ExecutorManager.executeLight(new ConnectTypeTask(this, context), "ZMNetworkMetadata-updateConnectType");
        }
    }
}
