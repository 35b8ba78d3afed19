/*
 * Runnable that loadUserAgent posts to the main looper so that fetchUserAgent runs on the main
 * thread with the given context.
 */
package com.vallania.sdk.base.common.metadata;

import android.content.Context;

public final class UserAgentTask implements Runnable {
    public final DeviceMetaData deviceMeta;
    public final Context appContext;

    public UserAgentTask(DeviceMetaData deviceMetaData, Context context) {
        this.deviceMeta = deviceMetaData;
        this.appContext = context;
    }

    @Override
    public final void run() {
        deviceMeta.fetchUserAgent(appContext);
    }
}
