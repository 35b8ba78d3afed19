/*
 * Resolves a URL's redirect chain on the AsyncTask thread pool, one HTTP request per hop, then
 * opens the final URL through the callback's UrlHandler on the main thread. OkHttp's own redirect
 * following is switched off, so requestLocation reads each Location header itself. The loop stops
 * early when the URL matches the native-browser rule, when timedOut is set, when the host is in
 * the no-redirect list, or when maxRedirects hops have been made. A RedirectTimeoutTask is posted
 * to the main handler when resolving starts and removed when the task ends or is cancelled.
 */
package com.vallania.sdk.base.common;

import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.vallania.sdk.base.common.logging.VallaniaLog;
import com.vallania.sdk.base.common.setting.SettingsHolder;
import com.vallania.sdk.base.common.setting.model.config.SdkConfig;
import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import java.util.List;
import java.util.concurrent.TimeUnit;

public final class UrlRedirectTask
        extends AsyncTask<String, Object, String> {
    public final UrlResolveCallback callback;
    /**
     * Counts requests, failed ones included. At zero or below the loop never runs, doInBackground
     * returns null, and onCancelled opens the original URL unchanged.
     */
    public final int maxRedirects;
    public final long timeoutMillis;
    public boolean timedOut = false;
    /**
     * Bound to the main looper so the timeout runnable runs on the UI thread. Both onPostExecute
     * and onCancelled clear it.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Current hop of the chain. onCancelled opens it when it is non-empty, so an interrupted chain
     * still opens the last URL reached.
     */
    public String url = null;

    public UrlRedirectTask(int maxRedirects,
                           long timeoutMillis,
                           UrlResolveCallback callback) {
        this.callback = callback;
        this.maxRedirects = maxRedirects;
        this.timeoutMillis = timeoutMillis;
    }

    /**
     * If the task cannot be started, the failure is reported synchronously on the caller's thread
     * through onResolveFailed.
     */
    public static void execute(String url,
                        int maxRedirects,
                        long timeoutMillis,
                        UrlResolveCallback callback) {
        UrlRedirectTask task = new UrlRedirectTask(
                maxRedirects,
                timeoutMillis,
                callback);
        try {
            task.executeOnExecutor(
                    AsyncTask.THREAD_POOL_EXECUTOR,
                    url);
        } catch (Exception e) {
            callback.onResolveFailed("Failed to resolve url", e);
        }
    }

    @Override
    public final String doInBackground(String ... params) {
        // With no parameters the result is null and url stays null, so onPostExecute falls through
        // to onCancelled, which reports onResolveFailed.
        if (null != params && 0 < params.length) {
            String resolvedUrl = null;
            long beganAtSystemTime = System.currentTimeMillis();

            SdkConfig config = SettingsHolder.instance.settings.getConfig();
            // Writes the default list into the shared config, so later tasks find it already set.
            if (config.noRedirectHosts == null) {
                config.noRedirectHosts = SdkConfig.DEFAULT_NO_REDIRECT_HOSTS;
            }
            List<String> noRedirectHosts = config.noRedirectHosts;


            String previousUrl = null;
            int redirectCount = 0;

            try {
                url = params[0];
                timedOut = false;
                // Drops any timeout left from an earlier run before posting the new one.
                handler.removeCallbacksAndMessages(null);
                handler.postDelayed(new RedirectTimeoutTask(this),
                        timeoutMillis);

                while (!TextUtils.isEmpty(url) &&
                        redirectCount < maxRedirects) {
                    if (BrowserRedirectRule.OPEN_NATIVE_BROWSER.matches(Uri.parse(url))) {
                        VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                                "Redirect finished,  can handle by OPEN_NATIVE_BROWSER");
                        resolvedUrl = url;
                        return resolvedUrl;
                    }
                    if (timedOut) {
                        VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "Redirect finished,     timeouted, return");
                        resolvedUrl = url;
                        return resolvedUrl;
                    }

                    // Checked last of the three stop conditions, after the native-browser rule and
                    // the timeout.
                    if (noRedirectHosts.contains(Uri.parse(url).getHost())) {
                        VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "Redirect finished,  host is no redirect, " + Uri.parse(url).getHost());
                        resolvedUrl = url;
                        return resolvedUrl;
                    }

                    // Kept as the result when the loop ends by running out of hops or reaching an
                    // empty URL.
                    previousUrl = url;

                    try {
                        VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, hashCode() + "  Redirect start, index = " + redirectCount);
                        // A 3xx response yields the Location header, which is null when that
                        // header is absent. A 2xx response yields an empty string. Both null and
                        // empty end the loop. On an exception url is unchanged, so the same URL is
                        // retried on the next pass and the retry still counts toward maxRedirects.
                        // Example with maxRedirects 3: A answers 302 to B, then B answers 200.
                        // Pass 0 sets url to B, pass 1 sets url to an empty string, and B is
                        // returned.
                        url = requestLocation(url);
                        VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "Redirect success, previousUrl=" + previousUrl + ", locationUrl=" + url);
                        TextUtils.isEmpty(url);
                    } catch (Exception e) {
                        VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "Redirect failed, retry, e = " + e);
                    }
                    redirectCount++;
                }
                // The loop ran out: the last URL that was requested is the result
                return previousUrl;
            } catch (Exception e) {
                VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "request ex=" + e);
            } finally {
                // Also runs on each early return inside the loop.
                VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "Redirect finally, redirectCount = " + redirectCount);

            }
            // Reached only when an exception escapes the loop, and resolvedUrl is still null here.
            // onPostExecute then hands over to onCancelled, which opens whatever url currently
            // holds.
            return resolvedUrl;
        } else {
            return null;
        }
    }

    @Override
    public final void onCancelled() {
        super.onCancelled();
        handler.removeCallbacksAndMessages(null);
        // With no URL reached there is nothing to open, so the failure callback is used. Otherwise
        // the last URL is opened despite the cancellation.
        if (TextUtils.isEmpty(url)) {
            callback.onResolveFailed(
                    "Task for resolving url was cancelled",
                    null);
        } else {
            // The resolving flag is cleared before openUrl is called, matching the success path in
            // onPostExecute.
            callback.urlHandler.resolving = false;
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "UrlHandler, start Resolved Url, success");
            UrlHandler urlHandler = callback.urlHandler;
            urlHandler.openUrl(callback.context, url, urlHandler.params);
        }
    }

    @Override
    public final void onPostExecute(String resolvedUrl) {
        super.onPostExecute(resolvedUrl);
        VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "Resolved success, resolvedUrl=" + resolvedUrl);
        handler.removeCallbacksAndMessages(null);
        // A result that arrives after timedOut is set is only logged here and not opened.
        if (timedOut) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "Resolved success, but task is timeout");
        } else if (!isCancelled() &&
                null != resolvedUrl) {
            callback.urlHandler.resolving = false;
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "UrlHandler, start Resolved Url, success");
            UrlHandler urlHandler = callback.urlHandler;
            urlHandler.openUrl(callback.context, resolvedUrl, urlHandler.params);
        } else {
            // A null result or a cancelled task is delegated to onCancelled, which opens the
            // current url when there is one.
            onCancelled();
        }
    }

    public static String requestLocation(String url) throws Exception{
        OkHttpClient.Builder okHttpClientBuilder = new OkHttpClient.Builder();
        // Both plain and HTTPS redirects are disabled so that a 3xx response comes back here
        // instead of being followed.
        okHttpClientBuilder.followSslRedirects(false);
        okHttpClientBuilder.followRedirects(false);

        SdkConfig config = SettingsHolder.instance.settings.getConfig();
        SdkConfig.Timeouts timeouts = config.networkConfig.timeouts;
        // Timeouts from the network settings, in milliseconds
        okHttpClientBuilder.connectTimeout(timeouts.connect, TimeUnit.MILLISECONDS);
        okHttpClientBuilder.readTimeout(timeouts.read, TimeUnit.MILLISECONDS);
        okHttpClientBuilder.writeTimeout(timeouts.write, TimeUnit.MILLISECONDS);

        Request.Builder requestBuilder = new Request.Builder();
        Request request = requestBuilder.url(url).build();

        try {
            OkHttpClient okHttpClient = okHttpClientBuilder.build();
            Call call = okHttpClient.newCall(request);

            // try-with-resources closes the response on every return and throw.
            try (Response response = call.execute()) {
                int responseCode = response.code();
                // A 2xx status returns an empty string and a 3xx status returns the Location
                // header. Any other status, such as 404, throws.
                if (responseCode < 200 || responseCode >= 300) {
                    if (responseCode >= 300 && responseCode < 400) {
                        String redirectUrl = response.header("Location");
                        VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "Resolved success, location url = " + redirectUrl);
                        return redirectUrl;
                    }


                    VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "Resolved error, code = " + responseCode);
                    throw new Exception("Resolved url error, responseCode = " + response + "  url = " + url);
                }

                return "";
            }
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "Resolved error, e = " + e);

            // Rethrown so that doInBackground logs the failure and retries the same URL on its
            // next pass.
            throw e;
        }
    }
}
