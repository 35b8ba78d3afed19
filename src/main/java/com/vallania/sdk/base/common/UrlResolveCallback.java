/*
 * Called when a redirect resolve started by UrlHandler.handleUrl fails: clears the handler's
 * pending-resolve flag and sends the original click URL down the landing-page path with no rule,
 * which is reported as NOOP on fallback.
 */
package com.vallania.sdk.base.common;

import android.content.Context;

import com.vallania.sdk.base.common.logging.VallaniaLog;

/**
 * Callback of a failed UrlRedirectTask.
 */
public final class UrlResolveCallback {

    public final Context context;
    public final String url;
    public final UrlHandler urlHandler;

    public UrlResolveCallback(UrlHandler urlHandler, Context context, String url) {
        this.urlHandler = urlHandler;
        this.context = context;
        this.url = url;
    }

    /**
     * Resolving failed, fall back to the landing page
     */
    public void onResolveFailed(String message, Exception ex) {
        // Cleared first so the handler no longer treats matched rules as handled because of a
        // pending resolve.
        urlHandler.resolving = false;
        urlHandler.openLandingPage(url, null);
        VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "UrlHandler, start Resolved Url, failed message = ".concat(message));
    }
}
