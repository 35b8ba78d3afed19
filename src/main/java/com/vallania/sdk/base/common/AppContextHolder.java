/*
 * Lazily creates one shared holder using double-checked locking on a volatile field, and caches
 * the application Context taken from ApplicationUtil.
 */
package com.vallania.sdk.base.common;

import android.content.Context;

import com.vallania.sdk.base.common.util.ApplicationUtil;

public final class AppContextHolder {
    public static volatile AppContextHolder instance;

    public Context context;

    public static AppContextHolder getInstance() {
        if (instance == null) {
            synchronized (AppContextHolder.class) {
                if (instance == null) {
                    instance = new AppContextHolder();
                }
            }
        }
        return instance;
    }

    /**
     * Returns the cached context. While the stored value is null, each call asks ApplicationUtil
     * again, so a null result is retried on the next call rather than kept.
     */
    public final Context getContext() {
        if (context != null) {
            return context;
        }
        context = ApplicationUtil.getInstance().getApplicationContext();
        return context;
    }
}
