/*
 * Opens an ad click URL: handleUrl opens a precomputed "finalUrl" from params directly, starts an
 * asynchronous redirect resolve through UrlRedirectTask with a hop count and timeout, or opens the
 * URL at once when the count is 0 or less. openUrl tries each BrowserRedirectRule in insertion
 * order and stops at the first match that does not throw; otherwise openLandingPage tries params'
 * "landingPageUrl" in the native browser and, failing that, reports onFallback. The handled and
 * resolving flags record whether a result was reported or a resolve is pending.
 */
package com.vallania.sdk.base.common;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.vallania.sdk.base.common.logging.VallaniaLog;
import com.vallania.sdk.base.common.util.ObjectUtils;

import java.util.HashMap;
import java.util.LinkedHashSet;

/**
 * Helper class to handle ad click url redirects.
 * Note:
 *      The UrlHandler class allows the calling code to control which redirects
 *      to intercept. 302 redirect handled behavior are defined on {@link BrowserRedirectRule}.
 */
public final class UrlHandler {

    // Constants
    public static final NoopUrlCallback noopCallback = new NoopUrlCallback();
    public static final UrlStateStub emptyState = new UrlStateStub();

    /**
     * Set once openUrl reports onHandled; afterwards a matched rule reports nothing more.
     */
    public boolean handled;
    public boolean resolving;
    // Fields for all builds
    public final UrlStateStub state;
    /**
     * Insertion-ordered, so an earlier-added rule wins when several match a URL.
     */
    public final LinkedHashSet handlers;
    public final UrlListener callback;
    public final HashMap params;

    public UrlHandler(UrlHandlerBuilder builder) {
        handlers = builder.handlers;
        callback = builder.callback;
        state = builder.state;
        handled = false;
        resolving = false;
        params = builder.params;
    }

    public void handleUrl(Context context, String url) {

        // With null params finalUrl is "", which counts as empty, so control goes on to the other
        // branches.
        String finalUrl = params != null ? (String) params.get("finalUrl") : "";
        // 是否开启预解析功能
        if (!TextUtils.isEmpty(finalUrl)) {
            openUrl(context, finalUrl, params);
        } else if (TextUtils.isEmpty(url)) {
            // An empty or null URL skips the rules and goes straight to the landing-page or
            // fallback path.
            openLandingPage(url, null);
        } else {
            // 302 跳转次数
            int redirectTimes = ObjectUtils.toIntOr(params != null ? params.get("redirectTimes") : null, 10);
            // 只有点击302预解析rediectTimes必须大于0才执行
            if (redirectTimes <= 0) {
                VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "UrlHandler, not Resolved Url, handle directly");
                openUrl(context, url, params);
            } else {
                // 1000 stays when the param is absent, of another type, or an unparseable String;
                // e.g. "2500" gives 2500, while an Integer 2500 matches neither branch and leaves
                // 1000.
                long redirectTimeOut = 1000;
                // 每次302超时时间
                Object rto = params != null ? params.get("redirectTimeOut") : null;
                if (rto != null) {
                    try {
                        if (rto instanceof Long) {
                            redirectTimeOut = (Long) rto;
                        } else if (rto instanceof String) {
                            redirectTimeOut = Integer.parseInt((String) rto);
                        }
                    } catch (Exception e) {
                        redirectTimeOut = 1000;
                    }
                }
                // 开启预解析
                UrlResolveCallback callback = new UrlResolveCallback(this, context, url);
                UrlRedirectTask.execute(url, redirectTimes, redirectTimeOut, callback);
                // Marks a resolve as pending; while true, openUrl treats any matched rule as
                // handled and does not call onHandled.
                resolving = true;
                VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "UrlHandler, start Resolved Url");
            }
        }
    }

    public void openUrl(Context context, String url, HashMap params) {
        if (!TextUtils.isEmpty(url)) {
            // Default rule
            BrowserRedirectRule rule = BrowserRedirectRule.NOOP;
            Uri uri = Uri.parse(url);

            for (Object handle : handlers) {
                BrowserRedirectRule rule2 = (BrowserRedirectRule) handle;
                if (rule2.matches(uri)) {
                    boolean hasHandled = false;
                    try {
                        // tryHandle, step forward
                        rule2.handle(context, uri, this);
                        // If we've handled this URL
                        hasHandled = handled || resolving;
                        // IGNORE_ABOUT_SCHEME and HANDLE_MATICOO_SCHEME report nothing
                        if (!hasHandled &&
                                !BrowserRedirectRule.IGNORE_ABOUT_SCHEME.equals(rule2) &&
                                        !BrowserRedirectRule.HANDLE_MATICOO_SCHEME.equals(rule2)) {

                            String uriString = uri.toString();
                            // For OPEN_DEFAULT_URL the reported URL is params' "defaultUrl"; with
                            // null params this throws, is caught below, and the next rule is
                            // tried.
                            if (rule2 == BrowserRedirectRule.OPEN_DEFAULT_URL) {
                                uriString = (String) params.get("defaultUrl");
                            }

                            callback.onHandled(uriString, rule2);
                            handled = true;
                        }
                        // Returns after the first matching rule that does not throw, whether or
                        // not onHandled fired.
                        return;
                    } catch (Exception ex) {
                        // remember the failed rule for the fallback
                        rule = rule2;
                    }
                }
            }
            // Reached when no rule matched (rule stays NOOP) or every matching rule threw (rule is
            // the last one that threw).
            openLandingPage(url, rule);
        } else {
            openLandingPage(url, null);
        }
    }

    public void openLandingPage(String url, BrowserRedirectRule rule) {
        boolean handleLandingPageUrl = false;
        if (params != null && params.containsKey("landingPageUrl")) {
            final String landingPageUrl = (String) params.get("landingPageUrl");
            if (!TextUtils.isEmpty(landingPageUrl)) {
                // Uses the app-wide context from AppContextHolder because this method is given
                // none.
                Context context = AppContextHolder.getInstance().getContext();
                Uri uri = Uri.parse(landingPageUrl);
                try {
                    BrowserRedirectRule nativeBrowserRule = BrowserRedirectRule.OPEN_NATIVE_BROWSER;
                    nativeBrowserRule.handle(context, uri, this);
                    // onHandled fires only if the native browser rule did not throw; an exception
                    // is swallowed and leads to onFallback below.
                    callback.onHandled(landingPageUrl, nativeBrowserRule);
                    handleLandingPageUrl = true;
                } catch (Exception ex) {

                }
            }
        }

        VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, " landingPageUrl  click result " + handleLandingPageUrl);
        if (!handleLandingPageUrl) {
            if (rule == null) {
                // A null rule, from an empty URL or a failed resolve, is reported as NOOP so the
                // listener never gets null.
                rule = BrowserRedirectRule.NOOP;
            }
            callback.onFallback(url, rule);
        }
    }
}
