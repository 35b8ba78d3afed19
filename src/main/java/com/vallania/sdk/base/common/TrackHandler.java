/*
 * Sends tracking URLs through Volley's tracking request queue and shares one request among callers
 * asking for the same URL. handleTrack reads URLs from a params map, fills {key} placeholders from
 * customData and calls trackUrl for each with an expiry in seconds. trackUrl answers at once if
 * the URL was tracked successfully and its expiry is still ahead. Otherwise it adds the callback
 * to pendingCallbacks and sends a request only when the URL is not already in trackingUrls.
 * TrackingListener later hands the result to every pending callback, records an expiry on success
 * and clears the URL's lock and in-flight entry. All of this state is static and shared.
 */
package com.vallania.sdk.base.common;

import static com.vallania.sdk.base.common.logging.VallaniaLog.AdLogEvent.CUSTOM;

import android.content.Context;
import android.text.TextUtils;

import com.vallania.sdk.base.common.logging.VallaniaLog;
import com.vallania.sdk.base.common.model.api.ApiResult;
import com.vallania.sdk.base.common.paramter.RequestParams;
import com.vallania.sdk.base.network.Networking;
import com.vallania.sdk.base.network.TrackListener;
import com.vallania.sdk.base.network.TrackRequest;
import com.android.volley.RequestQueue;
import com.vallania.sdk.flow.api.ApiResultCallback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public abstract class TrackHandler {

    /**
     * URL to epoch-millisecond time until which a successful track is reused; written by
     * TrackingListener on success.
     */
    public static final HashMap expiryTimes = new HashMap<>();
    /**
     * URLs whose request is in flight; later callers for such a URL only wait for its result.
     */
    public static final ConcurrentLinkedQueue trackingUrls = new ConcurrentLinkedQueue<>();
    /**
     * URL to the list of callbacks waiting for that URL's result; accessed only while synchronized
     * on this map.
     */
    public static final HashMap pendingCallbacks = new HashMap<>();
    /**
     * One ReentrantLock per URL, created on demand in trackUrl and dropped by removeLock.
     */
    public static final ConcurrentHashMap urlLocks = new ConcurrentHashMap<>();

    /**
     * For {"trackUrl": "a/{id}", "customData": {"id": 7}}, one URL "a/7" is tracked with expiry 10
     * seconds. A non-Integer expireTime throws here, is caught below and tracks nothing.
     */
    public static void handleTrack(Map params, ApiResultCallback callback) {
        try {
            ArrayList urls = parseTrackUrls(params);
            int expire = params.containsKey("expireTime") ? (Integer) params.get("expireTime") : 10;
            // A negative expiry is clamped to 0, which leaves no reuse window after success.
            if (expire < 0) {
                expire = 0;
            }
            // Each URL gets its own wrapper around the same caller callback, so the caller hears
            // once per URL.
            for (String url : (ArrayList<String>) urls) {
                trackUrl(url, expire, new TrackResultCallback(callback));
            }
        } catch (Exception e) {
            VallaniaLog.log(CUSTOM, com.vallania.sdk.ads.banner.BannerLogFormatter.format("    >> [TrackHandler] handleTrack failed: ", e));
        }
    }

    public static void trackUrl(String url, int expire, TrackResultCallback callback) {
        // An empty URL is answered with an error result without touching any shared state.
        if (TextUtils.isEmpty(url)) {
            callback.onResult(new ApiResult(url, "trackUrl is empty"));
            return;
        }
        Lock lock = null;
        try {
            // Synchronized so two threads meeting the same new URL cannot install two different
            // locks.
            synchronized (urlLocks) {
                if (urlLocks.get(url) == null) {
                    urlLocks.put(url, new ReentrantLock());
                }
            }
            lock = (Lock) urlLocks.get(url);
        } catch (Exception e) {
            VallaniaLog.log(CUSTOM, com.vallania.sdk.ads.banner.BannerLogFormatter.format("    >> [TrackHandler] getLock Failed: ", e));
        }
        try {
            lock.lock();
            // A URL tracked before and not yet expired is reported without a new request
            if (expiryTimes.containsKey(url)) {
                Long expiredTime = (Long) expiryTimes.get(url);
                long now = System.currentTimeMillis();
                if (expiredTime != null && now < expiredTime) {
                    VallaniaLog.log(CUSTOM, "start track Url, but the url is tracked and not expiry, return. url = " + url);
                    callback.onResult(new ApiResult(url, true));
                    // This early return sends no request, so no listener will remove the URL's
                    // lock; it is removed here instead.
                    removeLock(url);
                    return;
                }
            }
        } finally {
            lock.unlock();
        }
        // Registered before the in-flight check so a caller arriving during a request still gets
        // that request's result.
        addPendingCallback(url, callback);
        // Only the first caller for a URL sends the request; later callers wait for its result
        if (trackingUrls.contains(url)) {
            VallaniaLog.log(CUSTOM, com.vallania.sdk.ads.banner.BannerLogFormatter.concat("start track Url, but the url is tracking, url = ", url));
            return;
        }
        trackingUrls.add(url);
        Context context = AppContextHolder.getInstance().getContext();
        TrackingListener trackingListener = new TrackingListener(url, expire);
        if (!TextUtils.isEmpty(url)) {
            // The list holds only this one non-empty URL, so the loop below adds one request when
            // a context is available.
            Object urlList = Arrays.asList(url);
            if (urlList != null && context != null) {
                RequestQueue queue = Networking.getTrackingRequestQueue(context);
                Iterator urls = ((Iterable) urlList).iterator();
                while (urls.hasNext()) {
                    String uurl = (String) urls.next();
                    if (!TextUtils.isEmpty(uurl)) {
                        TrackListener listener = new TrackListener(trackingListener);
                        RequestParams request = new RequestParams(0, uurl);
                        queue.add(new TrackRequest(context, request, listener));
                        VallaniaLog.log(CUSTOM, com.vallania.sdk.ads.banner.BannerLogFormatter.concat("    >> track start url = ", uurl));
                    }
                }
            }
        }
        VallaniaLog.log(CUSTOM, com.vallania.sdk.ads.banner.BannerLogFormatter.concat("TrackHandler, start Resolved Url, url = ", url));
    }

    /**
     * trackUrl may be a String, a List (non-String elements skipped) or a String[]; a missing key
     * or any other type yields an empty list. On an exception the URLs gathered so far are
     * returned.
     */
    public static ArrayList parseTrackUrls(Map params) {
        ArrayList urls = new ArrayList<>();
        try {
            if (params.containsKey("trackUrl")) {
                Object customData = params.get("customData");
                Object obj = params.get("trackUrl");
                if (obj instanceof String) {
                    urls.add(replaceCustomPlaceholders((String) obj, customData));
                    return urls;
                } else if (obj instanceof List) {
                    for (Object url : (List) obj) {
                        if (url instanceof String) {
                            urls.add(replaceCustomPlaceholders((String) url, customData));
                        }
                    }
                } else if (obj instanceof String[]) {
                    String[] arr = (String[]) obj;
                    for (String url : arr) {
                        urls.add(replaceCustomPlaceholders(url, customData));
                    }
                }
            }
        } catch (Exception e) {
            VallaniaLog.log(CUSTOM, com.vallania.sdk.ads.banner.BannerLogFormatter.format("    >> [TrackHandler] parseTrackUrls Failed: ", e));
        }
        return urls;
    }

    /**
     * Each customData entry replaces every "{key}" occurrence, and a null value becomes an empty
     * string: {"id": 7, "s": null} turns "a/{id}/{s}" into "a/7/". A non-String key throws; the
     * URL is returned with the replacements made up to that point.
     */
    public static String replaceCustomPlaceholders(String url, Object customData) {
        try {
            if (customData != null && customData instanceof Map) {
                Map customDataMap = (Map) customData;
                Iterator entries = customDataMap.entrySet().iterator();
                while (entries.hasNext()) {
                    Map.Entry entry = (Map.Entry) entries.next();
                    String key = "{" + (String) entry.getKey() + "}";
                    String value = entry.getValue() != null ? entry.getValue().toString() : "";
                    url = url.replace(key, value);
                }
            }
        } catch (Exception e) {
            VallaniaLog.log(CUSTOM, com.vallania.sdk.ads.banner.BannerLogFormatter.format("    >> [TrackHandler] replaceCustomPlaceholders Failed: ", e));
        }
        return url;
    }

    /**
     * Callbacks run while the pendingCallbacks monitor is held, so addPendingCallback on other
     * threads waits until all have run; the URL's list is then removed, and the next request
     * starts a new one.
     */
    public static void callbackPendingTasks(String url, ApiResult result) {
        try {
            synchronized (pendingCallbacks) {
                List tasks = (List) pendingCallbacks.get(url);
                if (tasks != null && !tasks.isEmpty()) {
                    Iterator iterator = tasks.iterator();
                    while (iterator.hasNext()) {
                        ApiResultCallback task = (ApiResultCallback) iterator.next();
                        if (task != null) {
                            task.onResult(result);
                        }
                    }
                    pendingCallbacks.remove(url);
                }
            }
        } catch (Exception e) {
            VallaniaLog.log(CUSTOM, com.vallania.sdk.ads.banner.BannerLogFormatter.format("    >> [TrackHandler] callbackPendingTaskFinished Failed: ", e));
        }
    }

    public static void addPendingCallback(String url, TrackResultCallback callback) {
        try {
            synchronized (pendingCallbacks) {
                List callbacks = (List) pendingCallbacks.get(url);
                // The list for a URL is created on its first waiting callback.
                if (callbacks == null) {
                    callbacks = new ArrayList();
                    pendingCallbacks.put(url, callbacks);
                }
                callbacks.add(callback);
            }
        } catch (Exception e) {
            VallaniaLog.log(CUSTOM, com.vallania.sdk.ads.banner.BannerLogFormatter.format("    >> [TrackHandler] addToPendingTask Failed: ", e));
        }
    }

    /**
     * Only the map entry goes; the next trackUrl for this URL creates a new lock.
     */
    public static void removeLock(String url) {
        try {
            urlLocks.remove(url);
        } catch (Exception e) {
            VallaniaLog.log(CUSTOM, com.vallania.sdk.ads.banner.BannerLogFormatter.format("    >> [TrackHandler] removeLock Failed: ", e));
        }
    }
}
