package com.vallania.sdk.utils;

import android.content.Context;

import android.webkit.WebView;

import com.iab.omid.library.zmaticoo.Omid;
import com.vallania.sdk.base.common.AppContextHolder;
import com.vallania.sdk.base.common.logging.VallaniaLog;
import com.vallania.sdk.flow.api.OMSDKApiProvider;
import com.vallania.sdk.flow.context.FlowContext;

/**
 * The SDK's side of Open Measurement: activated at init and again after the settings change; a
 * shown ad's measurement runs through the OM provider its flow keeps under "om_sdk".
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

    static void om(FlowContext context, String action, Object param) {
        Object provider = context == null ? null : context.get("om_sdk");
        if (provider instanceof OMSDKApiProvider) {
            ((OMSDKApiProvider) provider).execute(action, param, null, context, false, null);
        }
    }

    /** The banner's web view is on screen: its measurement starts. */
    public static void registerWebView(FlowContext context, WebView webView) {
        om(context, "start_html", webView);
    }

    public static void onAdClick(FlowContext context) {
        om(context, "onAdClick", null);
    }

    public static void handleBannerClose(FlowContext context) {
        om(context, "destroy", null);
    }

    public static void release(FlowContext context) {
        om(context, "destroy", null);
    }
}
