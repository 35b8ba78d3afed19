/*
 * Static entry point for SDK-wide state: one-time initialization, privacy flags, the browser agent
 * and event reports. initializeSdk answers at once if init is done, queues the listener if init is
 * running, and rejects an empty app key with error 10100. Otherwise it marks init as running,
 * stores the application context and hands an InitTask to a background executor. Package-private
 * getters expose the two init flags, and answerWaitingListeners releases queued listeners on the
 * main thread through safeCallbackOnMainThread.
 */
package com.vallania.sdk.base.common;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.vallania.sdk.base.common.logging.VallaniaLog;
import com.vallania.sdk.base.common.paramter.RequestParams;
import com.vallania.sdk.base.common.prefs.PrefKeys;
import com.vallania.sdk.base.common.prefs.PrefWriter;
import com.vallania.sdk.base.common.bid.BidTokenBuilder;
import com.vallania.sdk.base.common.executor.ExecutorManager;
import com.vallania.sdk.base.network.Networking;
import com.vallania.sdk.flow.model.ComponentError;
import com.vallania.sdk.track.TrackEventData;
import com.vallania.sdk.track.TrackManager;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public class VallaNiaAds
{
    public static final String SDK_VERSION = "2.0.4.0";
    private static final AtomicBoolean sSdkInitialized = new AtomicBoolean(false);
    private static final AtomicBoolean sSdkInitializing = new AtomicBoolean(false);
    /**
     * Once the app sets an agent, values from the ad flow are ignored; nothing here resets this.
     */
    private static volatile boolean sIsBrowserAgentOverriddenByClient = false;


    /**
     * Bound to the main looper, so posted callbacks run on the UI thread whichever thread posts
     * them.
     */
    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    private static volatile BrowserAgent sBrowserAgent = BrowserAgent.IN_APP;
    /**
     * A copy-on-write list lets answerWaitingListeners remove entries while iterating, since each
     * iterator walks a snapshot.
     */
    private static final List<SDKInitCallback> sWaitingListeners = new CopyOnWriteArrayList<>();

    static AtomicBoolean getSdkInitializedFlag()
    {
        return sSdkInitialized;
    }

    static AtomicBoolean getSdkInitializingFlag()
    {
        return sSdkInitializing;
    }

    public static String getBiddingToken(String appKey, long dada_time)
    {
        return BidTokenBuilder.buildToken(appKey, dada_time);
    }
    /**
     * The agent set by the app, else the one the ad flow settings chose.
     */
    public static BrowserAgent getBrowserAgent()
    {
        return sBrowserAgent;

    }

    public static String getSDKVersion(){
        // Returns the same literal as SDK_VERSION, so both must change together.
        return "2.0.4.0";
    }

    // SDK lifecycle
    public static void initializeSdk(final Context context, SdkInitConfig configuration, final SDKInitCallback listener)
    {
        if (sSdkInitialized.get())
        {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "SDK is already initialized");
            if (listener != null)
            {
                // This path calls the listener on the caller's thread, not through the main-thread
                // helper.
                listener.onSuccess();
            }
            return;
        }

        // A call made while init is in progress is answered when that init ends.
        if (sSdkInitializing.get())
        {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "SDK is currently initializing.");
            if (listener != null)
            {
                // A null listener is not queued, so its caller gets no answer.
                sWaitingListeners.add(listener);
            }
            return;
        }

        // A null configuration throws here.
        if (TextUtils.isEmpty(configuration.appKey))
        {
            // Init is not marked as running in this case, so a later call with a valid key can
            // still start it.
            if (listener != null)
            {
                listener.onError(ComponentError.create(10100));
            }
            return;
        }
        // Set before the task is handed off, so calls arriving while it runs are queued instead of
        // starting a second init.
        sSdkInitializing.set(true);
        AppContextHolder appContextHolder = AppContextHolder.getInstance();
        // With a null context the holder keeps whatever context it already had.
        if (context != null)
        {
            appContextHolder.context = context.getApplicationContext();
        }

        //执行初始化任务
        ExecutorManager.executeLight(new InitTask(context, configuration, listener), "sdk-init");
    }

    public static boolean isDoNotTrackStatus()
    {
        return (Boolean) PrefKeys.DO_NOT_TRACK.getValue();
    }

    public static boolean isGDPRConsent()
    {
        return (Boolean) PrefKeys.GDPR_CONSENT.getValue();
    }

    public static boolean isSdkInitialized()
    {
        return sSdkInitialized.get();
    }


    /**
     * Answers the calls that came in while init was running.
     */
    static void answerWaitingListeners(boolean isSuccess, ComponentError error)
    {
        for (SDKInitCallback listener : sWaitingListeners)
        {
            // Each listener is removed before it is answered, so it gets one answer even if the
            // list is drained again later.
            sWaitingListeners.remove(listener);
            safeCallbackOnMainThread(listener, isSuccess, error);
        }
    }

    /**
     * The listener is always called on the main thread, at once if already there, otherwise
     * posted. A null listener or a failure with a null error is silently dropped.
     */
    public static void safeCallbackOnMainThread(final SDKInitCallback listener, final boolean isSuccess, final ComponentError error)
    {
        if (listener == null)
        {
            return;
        }
        // Comparing loopers tells whether the caller is on the main thread.
        if (Looper.myLooper() == Looper.getMainLooper())
        {
            if (isSuccess)
            {
                listener.onSuccess();
            }
            else
            {
                if (error != null)
                {
                    listener.onError(error);
                }
            }
        }
        else
        {
            // The posted runnable reads the final parameters captured here and runs later on the
            // main looper.
            MAIN_HANDLER.post(new Runnable()
            {
                public void run()
                {
                    if (isSuccess)
                    {
                        listener.onSuccess();
                    }
                    else
                    {
                        if (error != null)
                        {
                            listener.onError(error);
                        }
                    }
                }
            });
        }
    }

    // Browser Agent
    public static void setBrowserAgent(BrowserAgent browserAgent)
    {
        sBrowserAgent = browserAgent;
        // Marking the override turns later setBrowserAgentFromAdFlow calls into no-ops.
        sIsBrowserAgentOverriddenByClient = true;
    }

    public static void setBrowserAgentFromAdFlow(BrowserAgent browserAgent)
    {
        if (!sIsBrowserAgentOverriddenByClient)
        {
            sBrowserAgent = browserAgent;
        }
    }

    // DoNotTrack
    public static void setDoNotTrackStatus(boolean status)
    {
        PrefWriter.write(PrefKeys.DO_NOT_TRACK, status);
        // The flag is saved first; only turning it on also sends a request to the privacy-protect
        // URL through the campaign request queue, and turning it off sends nothing.
        if (status) {
            Context context = AppContextHolder.getInstance().getContext();
            // The request goes out only if an app context was already stored, for example by
            // initializeSdk or an ad wrapper's constructor.
            if(context != null) {
                RequestParams requestParams = new RequestParams(CommonConstants.getPrivacyProtectUrl());
                com.vallania.sdk.base.network.CampaignRequest campaignRequester = new com.vallania.sdk.base.network.CampaignRequest(context, requestParams, new PrivacyProtectListener());
                Networking.getCampaignRequestQueue(context).add(campaignRequester);
            }
        }
    }

    public static void setGDPRConsent(boolean status)
    {
        PrefWriter.write(PrefKeys.GDPR_CONSENT, status);
    }
    private static void testRequest(Context context) {

        okhttp3.OkHttpClient okHttpClient = new okhttp3.OkHttpClient.Builder().build();
        com.vallania.sdk.base.network.OkHttpStack stack = new com.vallania.sdk.base.network.OkHttpStack(okHttpClient);
        HashMap<String, String> initializationUrl = new HashMap<>();

        com.android.volley.toolbox.Volley.newRequestQueue(context, stack)
                .add(new com.android.volley.toolbox.StringRequest(CommonConstants.getHost(), new TestRequestListener(), new EmptyErrorListener()));
    }
    public static boolean canCollectPersonalInformation()
    {
        return true;
    }

    public static void adapterEventReport(String adapterStatusDidTag, String describeText) {
        // The tag is passed as the event's second argument with a null first one, and the text
        // goes under "describe".
        TrackManager.getInstance().track(new TrackEventData(null,adapterStatusDidTag)
                .putData("describe", describeText));

    }

    /**
     * Possible values for BrowserAgent.
     */
    public enum BrowserAgent
    {
        /**
         * Use the in-app browser for handling the user's clicks.
         */
        IN_APP,

        /**
         * Use the device's native web browser for handling the user's clicks.
         */
        NATIVE;

        public static BrowserAgent fromHeader(Integer headerValue)
        {
            // Example: null, 0 or 2 map to IN_APP; only 1 maps to NATIVE.
            if (headerValue == null)
            {
                return BrowserAgent.IN_APP;
            }
            switch (headerValue)
            {
                case 1:
                    return BrowserAgent.NATIVE;
                default:
                    return BrowserAgent.IN_APP;
            }
        }
    }

}
