package com.vallania.sdk.base.network;

import android.content.Context;
import android.text.TextUtils;

import com.vallania.sdk.base.common.AppContextHolder;
import com.vallania.sdk.base.network.volley.RequestQueue;
import com.vallania.sdk.okhttp3.Call;
import com.vallania.sdk.okhttp3.EventListener;
import com.vallania.sdk.okhttp3.OkHttpClient;
import com.vallania.sdk.okhttp3.RealCall;

import java.lang.ref.WeakReference;

/**
 * Keeps three request queues (campaign, tracking, other), each with its own OkHttp client.
 */
public class Networking {
    private Networking() {}

    /**
     * Each call builds a new client and queue, so callers should use the lazily held INSTANCE
     * getters instead.
     */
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
        com.vallania.sdk.okhttp3.y_2 clientBuilder = new com.vallania.sdk.okhttp3.y_2();
        OkHttpClient client = new OkHttpClient(clientBuilder);

        return com.vallania.sdk.base.network.volley.toolbox.l.a(AppContextHolder.getInstance().getContext(),
                new com.vallania.sdk.base.network.volley.l(client), QueueType.TRACKING);

    }

    private static RequestQueue createCampaignQueue() {
        com.vallania.sdk.okhttp3.y_2 clientBuilder = new com.vallania.sdk.okhttp3.y_2();
        // Only the campaign client gets the per-call event listener factory, so tracking and other
        // traffic is never monitored.
        clientBuilder.f = Networking::intercept;
        OkHttpClient client = new OkHttpClient(clientBuilder);

        return com.vallania.sdk.base.network.volley.toolbox.l.a(AppContextHolder.getInstance().getContext(),
                new com.vallania.sdk.base.network.volley.l(client), QueueType.CAMPAGIN);
    }

    private static RequestQueue createOtherRequestQueue() {
        com.vallania.sdk.okhttp3.y_2 clientBuilder = new com.vallania.sdk.okhttp3.y_2();
        OkHttpClient client = new OkHttpClient(clientBuilder);

        return com.vallania.sdk.base.network.volley.toolbox.l.a(AppContextHolder.getInstance().getContext(),
                new com.vallania.sdk.base.network.volley.l(client), QueueType.OTHER);
    }

    /**
     * Attaches a monitoring listener only to calls whose URL contains "/ad" and only while a
     * callback is registered.
     */
    public static EventListener intercept(Call chain) {
        // Any failure, such as the call not being a RealCall, falls back to NONE so a request is
        // never blocked by monitoring.
        try {
            RealCall f = (RealCall) chain;
            String url = f.c.a.h;

            NetworkMonitor networkMonitor = NetworkMonitor.getInstance();
            if (TextUtils.isEmpty(url)) {
                return EventListener.NONE;
            }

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
        // The context argument is ignored, and the queue comes from a holder class that is set up
        // on first use.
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
        // The callback is held weakly, so the caller must keep its own strong reference or
        // monitoring stops without notice.
        networkMonitor.callbackRef = new WeakReference<>(callback);
    }
}
