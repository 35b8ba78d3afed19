/*
 * Runnable that defers initializer.loadAppMetaData(context) so the call can run on an executor; it
 * holds both references until run.
 */
package com.vallania.sdk.base.common.metadata;

import android.content.Context;

public final class ContextInitTask implements Runnable {

    public final AppMetaData initializer;
    public final Context context;

    public ContextInitTask(AppMetaData initializer, Context context) {
        this.initializer = initializer;
        this.context = context;
    }

    @Override
    public void run() {
        initializer.loadAppMetaData(context);
    }
}
