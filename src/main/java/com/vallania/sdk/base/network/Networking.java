/*
 * Owns three Volley request queues, for ad requests, tracking calls and other traffic. Each runs
 * on its own OkHttpClient behind OkHttpStack and BasicNetwork and has its own disk cache. The
 * create methods build and start the queues, and the getters return holder singletons, so the
 * Context passed to them is unused. Only the ad queue's client attaches an event listener, which
 * reports calls on URLs containing "/ad" to the callback set through setNetworkMonitorCallback.
 */
package com.vallania.sdk.base.network;

import android.content.Context;
import android.text.TextUtils;

import com.vallania.sdk.base.common.AppContextHolder;
import com.android.volley.RequestQueue;
import com.android.volley.Network;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;

import java.io.File;

import java.lang.ref.WeakReference;

import okhttp3.Call;
import okhttp3.EventListener;
import okhttp3.OkHttpClient;

public class Networking {
    private Networking() {}

    static RequestQueue trackingQueue() {
        return createTrackingQueue();
    }

    static RequestQueue campaignQueue() {
        return createCampaignQueue();
    }

    static RequestQueue otherQueue() {
        return createOtherRequestQueue();
    }

    private static RequestQueue createTrackingQueue() {
        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
        OkHttpClient client = clientBuilder.build();

        return newRequestQueue(AppContextHolder.getInstance().getContext(),
                new BasicNetwork(new OkHttpStack(client)), QueueType.TRACKING);

    }

    private static RequestQueue createCampaignQueue() {
        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
        // Each call made by this client asks intercept for its own EventListener.
        clientBuilder.eventListenerFactory(Networking::intercept);
        OkHttpClient client = clientBuilder.build();

        return newRequestQueue(AppContextHolder.getInstance().getContext(),
                new BasicNetwork(new OkHttpStack(client)), QueueType.CAMPAGIN);
    }

    private static RequestQueue createOtherRequestQueue() {
        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
        OkHttpClient client = clientBuilder.build();

        return newRequestQueue(AppContextHolder.getInstance().getContext(),
                new BasicNetwork(new OkHttpStack(client)), QueueType.OTHER);
    }

    /**
     * A started queue of the given type, caching in its own folder.
     */
    static RequestQueue newRequestQueue(Context context, Network network, QueueType type) {
        // The folder name comes from the lowercased QueueType name, so CAMPAGIN caches in
        // "vallania_volley_campagin" under the app cache directory and no two queues share cache
        // files.
        File cacheDir = new File(context.getCacheDir(), "vallania_volley_" + type.name().toLowerCase());
        RequestQueue queue = new RequestQueue(new DiskBasedCache(cacheDir), network);
        // The queue is started here, so callers can add requests to it at once.
        queue.start();
        return queue;
    }

    public static EventListener intercept(Call chain) {
        try {
            String url = chain.request().url().toString();

            NetworkMonitor networkMonitor = NetworkMonitor.getInstance();
            if (TextUtils.isEmpty(url)) {
                return EventListener.NONE;
            }

            // Monitoring needs both a registered callback and an ad URL. Every other case,
            // including an exception while reading the URL, gets EventListener.NONE and the call
            // goes ahead unobserved.
            if (networkMonitor.callbackRef != null && url.contains("/ad")) {
                return new MonitorEventListener(url, networkMonitor.callbackRef);
            }

            return EventListener.NONE;
        } catch (Exception e) {
            return EventListener.NONE;
        }
    }

    /**
     * 广告请求队列
     */
    public static RequestQueue getCampaignRequestQueue(Context context) {
        // The Context argument is ignored, and every caller gets the same holder instance.
        return CampaignQueueHolder.INSTANCE;
    }

    /**
     * 其他普通请求队列
     */
    public static RequestQueue getOtherRequestQueue(Context context) {
        return OtherQueueHolder.INSTANCE;
    }

    /**
     * 打点请求队列
     */
    public static RequestQueue getTrackingRequestQueue(Context context) {
        return TrackingQueueHolder.INSTANCE;
    }

    public static void setNetworkMonitorCallback(NetworkMonitorCallback callback) {
        NetworkMonitor networkMonitor = NetworkMonitor.getInstance();
        // Only a weak reference is kept, so registering a callback does not keep it alive.
        networkMonitor.callbackRef = new WeakReference<>(callback);
    }
}
