package com.vallania.sdk.utils;

import android.content.Context;

import com.iab.omid.library.zmaticoo.Omid;
import com.vallania.sdk.base.common.AppContextHolder;
import com.vallania.sdk.base.common.logging.VallaniaLog;

/**
 * The SDK's side of Open Measurement: activated at init and again after the settings change.
 */
public final class ActivityUtils {
    private ActivityUtils() {}

    public static void init() {
        try {
            Context context = AppContextHolder.getInstance().getContext();
            if (context != null && !Omid.isActive()) {
                Omid.activate(context);
                Omid.updateLastActivity();
            }
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "OM SDK activate failed", e);
        }
    }

    public static void refresh() {
        init();
    }
}
