/*
 * Activates the Open Measurement SDK with the app context, and passes a shown ad's measurement
 * events, such as first frame, progress, pause and clicks, to the OM provider in the flow context.
 * Each event helper becomes one action name plus an optional argument. It does nothing when the
 * context or provider is missing. finishAd instead closes the activity stored under "activity".
 */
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
            // Activation runs at most once: an already active SDK or a missing context skips it.
            if (context != null && !Omid.isActive()) {
                Omid.activate(context);
                Omid.updateLastActivity();
            }
        } catch (Exception e) {
            // Any failure is logged and swallowed, so init never throws.
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "OM SDK activate failed", e);
        }
    }

    public static void refresh() {
        init();
    }

    static void om(FlowContext context, String action, Object param) {
        // Anything other than an OMSDKApiProvider under "om_sdk", including null, makes the call a
        // no-op.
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
        // Closing a banner and releasing send the same "destroy" action.
        om(context, "destroy", null);
    }

    public static void release(FlowContext context) {
        om(context, "destroy", null);
    }

    /** Ends the shown full-screen ad: its activity closes. */
    public static void finishAd(FlowContext context) {
        Object activity = context == null ? null : context.get("activity");
        if (activity instanceof android.app.Activity) ((android.app.Activity) activity).finish();
    }

    /** The video's first frame is on screen: its measurement starts. */
    public static void reportFirstFrame(FlowContext context, android.view.View videoView) {
        om(context, "start", videoView);
    }

    public static void reportProgress(FlowContext context, float currentMs, float totalMs, boolean muted) {
        java.util.HashMap<String, Object> progress = new java.util.HashMap<>();
        // The position is cut to whole milliseconds while the duration stays a float, e.g. 1500.7
        // and 30000 give 1500 and 30000.0; volume is 0 when muted, else 1.
        progress.put("videoCurrentProgress", (int) currentMs);
        progress.put("videoTotalDuration", totalMs);
        progress.put("videoVolume", muted ? 0f : 1f);
        om(context, "checkProgress", progress);
    }

    public static void reportPauseState(FlowContext context, boolean paused) {
        // One helper covers both states by choosing the action name.
        om(context, paused ? "pause" : "resume", null);
    }

    public static void reportBuffering(FlowContext context) {
        om(context, "onBufferingStart", null);
    }

    public static void reportSkip(FlowContext context) {
        om(context, "skipped", null);
    }

    public static void reportVideoClick(FlowContext context) {
        // A video click sends the same "onAdClick" action as an ad click.
        om(context, "onAdClick", null);
    }
}
