/*
 * Shows the ad stored in the flow context under "show_ad", choosing between an in-place banner
 * route and a fullscreen AdActivity. Banner types set up the OM SDK provider and route straight to
 * a banner step. Every other type launches AdActivity tagged with a fresh broadcast id, and a
 * lifecycle receiver keyed by that id forwards the Activity's lifecycle callbacks back to this
 * component. On creation it publishes the Activity, initialises the OM SDK provider and routes by
 * ad type; on destruction it reports stay durations and removes what it put into the context.
 * execute must run first, because every later callback reads the flowContext, callback and
 * adResponse fields it sets.
 */
package com.vallania.sdk.flow.components;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.SystemClock;
import android.text.TextUtils;

import com.vallania.sdk.base.common.AppContextHolder;
import com.vallania.sdk.base.common.logging.VallaniaLog;
import com.vallania.sdk.base.network.AdResponse;
import com.vallania.sdk.flow.api.OMSDKApiProvider;
import com.vallania.sdk.flow.api.ViewControlApiProvider;
import com.vallania.sdk.flow.context.FlowContext;
import com.vallania.sdk.flow.executor.ComponentCallback;
import com.vallania.sdk.flow.model.ComponentError;
import com.vallania.sdk.track.TrackEventData;
import com.vallania.sdk.track.TrackManager;
import com.vallania.sdk.utils.ActivityUtils;

import org.json.JSONObject;

/**
 * Registered under the scene name "show_scene"; it implements the receiver's Listener so the
 * fullscreen Activity's onCreated, onStarted, onResumed, onStopped and onDestroyed events arrive
 * here.
 */
@SceneComponent("show_scene")
public class ShowAdComponent extends BaseComponent implements AdActivityLifecycleReceiver.Listener {

    public FlowContext flowContext;
    public OMSDKApiProvider omSdkApi;
    /**
     * Set on each onResumed and read by reportWebStay, so the web stay covers only the time since
     * the last resume.
     */
    public long stayStartTime;
    public AdActivityLifecycleReceiver lifecycleReceiver;
    public String adType;
    public AdResponse adResponse;
    public ComponentCallback callback;
    /**
     * Id shared by the launched Activity, the registry lookup in onCreated and the lifecycle
     * receiver; it is new on every fullscreen launch.
     */
    public long broadcastId;
    /**
     * Set in onStarted and read in onStopped to measure the ad stay.
     */
    public long adStartTime;

    public interface ShowListener {
    }

    @Override
    public final void execute(FlowContext context, ComponentCallback callback,
            JSONObject jsonObject) {
        try {
            this.flowContext = context;
            this.sceneParams = jsonObject;
            this.callback = callback;
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "    >> [ShowAdComponent] start");

            Context ctx = AppContextHolder.getInstance().getContext();
            // With no flow context nothing is shown and the callback is never called.
            if (flowContext != null) {
                adResponse = (AdResponse) context.get("show_ad");

                // If there is no response, adType keeps its prior value (null on a fresh
                // instance), which sends the flow down the fullscreen branch.
                if (adResponse != null)
                    adType = adResponse.getAdType();

                // Banner ads render without an Activity; everything else is shown fullscreen
                if ("banner-video".equals(adType) || "banner".equals(adType)) {
                    VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                            "    >> [ShowAdComponent] Banner type detected, skipping Activity");
                    routeBanner();
                } else {
                    VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                            "    >> [ShowAdComponent] Fullscreen ad, starting Activity");
                    // No result is reported on this path; completion comes later from onCreated,
                    // through a route or handleResult.
                    startFullscreenActivity(ctx);
                }
            }
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM_WITH_THROWABLE, "Failed to show ad", e);
            // A failure raises two codes: 30109 goes to the event listener as onShowError, while
            // 30102 goes to the flow callback as a failed result.
            if (flowContext != null)
                flowContext.eventListener.notifyEvent("onShowError", ComponentError.createCustomInternalMsg(30109,
                        "showAdComponent execute failed to show ad errorInfo:" + e.getMessage()));
            handleResult(callback, false, ComponentError.createCustomInternalMsg(30102,
                    "showAdComponent execute failed to show ad errorInfo:" + e.getMessage()), flowContext);
        }
    }

    /**
     * Starts the fullscreen Activity, stores the view control in the context and registers the lifecycle receiver.
     */
    public final void startFullscreenActivity(Context ctx) {
        try {

            // New id that ties the Activity to this component's lifecycle receiver
            broadcastId = AdActivityRegistry.idCounter.incrementAndGet();
            // Published in the context under "broadcast_id" before the Activity starts, so the
            // entry exists by the time the Activity runs.
            flowContext.put("broadcast_id", broadcastId);

            try {

                Intent intent = new Intent(ctx, AdActivity.class);

                // ctx comes from the app-wide holder rather than from an Activity, and Android
                // requires NEW_TASK when starting an Activity from a non-Activity context.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                // Only the id is passed to the Activity
                intent.putExtra("broadcastIdentifier", broadcastId);

                startActivitySafely(ctx, intent);

            } catch (Exception e) {
                VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "    >> [ShowAdComponent] startActivity Failed: " + e);
                // Rethrown so the view control and receiver are not set up and execute reports the
                // failure.
                throw e;
            }

            ViewControlApiProvider vcApi = new ViewControlApiProvider();
            if (flowContext != null) {
                flowContext.put("view_control", vcApi);
            }

            // The receiver is bound to this launch's id, so only callbacks from this Activity
            // reach this listener; onDestroyed unregisters it.
            lifecycleReceiver = new AdActivityLifecycleReceiver(broadcastId, this);

            lifecycleReceiver.register(lifecycleReceiver, ctx);
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM_WITH_THROWABLE, "Failed to handle fullscreen show", e);
            throw e;
        }
    }

    /**
     * Routes a banner ad without starting an Activity.
     */
    public final void routeBanner() {
        try {

            AdResponse adResponse1 = adResponse;
            // Created lazily and reused, so onCreated and this method share one provider per
            // component.
            if (omSdkApi == null) {
                omSdkApi = new OMSDKApiProvider();
            }
            FlowContext flowContext1 = flowContext;
            if (flowContext1 != null) {
                flowContext1.put("om_sdk", omSdkApi);
            }
            if (adResponse1 != null)
                omSdkApi.execute("init", adResponse1, null, null, false, null);

            if (flowContext != null && !TextUtils.isEmpty(adType)) {
                // A banner type routes onward to banner_video or banner_view; any other non-empty
                // type reports success without routing.
                switch (adType) {
                    case "banner-video":
                        flowContext.routeTo("banner_video");
                        VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                                "    >> [ShowAdComponent] router --> banner_video");
                        break;
                    case "banner":
                        flowContext.routeTo("banner_view");
                        VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                                "    >> [ShowAdComponent] router --> banner_view");
                        break;
                    default:
                        handleResult(callback, true, null, flowContext);
                        break;
                }
            } else {
                handleResult(callback, true, null, flowContext);
            }
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM_WITH_THROWABLE, "Failed to handle banner show", e);
            // Unlike the fullscreen path, banner failures are reported here rather than rethrown
            // to execute.
            handleResult(callback, false, ComponentError.createCustomInternalMsg(30102,
                    "Failed to show banner: " + e.getMessage()), flowContext);
        }
    }

    @Override
    public final void onStarted() {
        adStartTime = SystemClock.elapsedRealtime();
    }

    @Override
    public final void onCreated() {
        try {
            // Drop the registered Activity if it is already finishing
            long currentBroadcastId = broadcastId;
            // Looks up the Activity registered under this component's broadcast id; a finishing
            // Activity is removed from the registry and not published.
            Activity safeActivity = (Activity) AdActivityRegistry.activities.get(currentBroadcastId);

            if (safeActivity != null && safeActivity.isFinishing()) {
                AdActivityRegistry.activities.remove(currentBroadcastId);
                safeActivity = null;
            }

            if (flowContext != null && safeActivity != null) {
                flowContext.put("activity", safeActivity);
            }

            // Tracked even when no live Activity was found.
            TrackManager.getInstance().track(new TrackEventData(flowContext, "render_success"));

            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "    >> [ShowAdComponent] success");
            AdResponse adResponse1 = adResponse;

            if (omSdkApi == null) {
                omSdkApi = new OMSDKApiProvider();
            }
            FlowContext flowContext1 = flowContext;
            if (flowContext1 != null) {
                flowContext1.put("om_sdk", omSdkApi);
            }
            if (adResponse1 != null)
                omSdkApi.execute("init", adResponse1, null, null, false, null);

            adType = adResponse.getAdType();

            // Maps the ad type to the next flow step: "interstitial-banner" goes to
            // template_banner, while both "interstitial-video" and "reward" go to template_play.
            // For example, adType "reward" calls routeTo("template_play"). An unlisted non-empty
            // type such as "native" only reports success.
            if (flowContext != null && !TextUtils.isEmpty(adType)) {
                switch (adType) {
                    case "interstitial-banner":
                        flowContext.routeTo("template_banner");
                        VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                                "    >> [ShowAdComponent] router--\u300btemplate_banner");
                        break;
                    case "interstitial-video":
                        flowContext.routeTo("template_play");
                        VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                                "    >> [ShowAdComponent] router--\u300btemplate_play");
                        break;
                    case "reward":
                        flowContext.routeTo("template_play");
                        VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                                "    >> [ShowAdComponent] router--\u300btemplate_play");
                        break;
                    case "banner-video":
                        flowContext.routeTo("banner_video");
                        VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                                "    >> [ShowAdComponent] router--\u300btemplate_play");
                        break;
                    case "banner":
                        flowContext.routeTo("banner_view");
                        VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                                "    >> [ShowAdComponent] router--\u300btemplate_play");
                        break;
                    default:
                        handleResult(callback, true, null, flowContext);
                        break;
                }
            } else {
                handleResult(callback, true, null, flowContext);
            }
        } catch (Exception e) {
            // Errors here are only logged; the callback is not invoked.
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "    >> [ShowAdComponent]  onCreated Failed: " + e);
        }
    }

    @Override
    public final void onStopped() {
        // Uses elapsedRealtime, which is unaffected by wall-clock changes. For example, if the ad
        // started at 10000 ms and stopped at 13500 ms, the reported duration is 3500 ms.
        TrackManager.getInstance()
                .track(
                        new TrackEventData(flowContext, "ad_duration_stay")
                                .putData("duration", SystemClock.elapsedRealtime() - adStartTime));
    }

    @Override
    public final void onDestroyed() {
        try {
            // Order matters: the close event is sent first, the receiver is unregistered so no
            // further callbacks arrive, durations are reported while adResponse and adType are
            // still set, and the context entries are released last.
            if (flowContext != null) {
                flowContext.eventListener.notifyEvent("onAdClose", null);
            }
            if (lifecycleReceiver != null) {
                lifecycleReceiver.unregister(lifecycleReceiver);
                // Cleared so a repeated onDestroyed does not unregister the receiver again.
                lifecycleReceiver = null;
            }

            reportWebStay(flowContext);

            releaseResources(flowContext);

        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "    >> [ShowAdComponent]  onDestroyed Failed: " + e);
        }
    }

    public final void onDismiss() {

    }

    @Override
    public final void onPaused() {
    }

    @Override
    public final void onResumed() {
        stayStartTime = SystemClock.elapsedRealtime();
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {

    }

    /**
     * Reports web stay duration (interstitial-banner only) and the native view destroy time.
     */
    public final void reportWebStay(FlowContext flowContext) {
        // Web recycle and web stay events are sent only for "interstitial-banner"; the load type
        // is "mraid" when the response reports MRAID and "html" otherwise.
        if (!TextUtils.isEmpty(adType) && adType.equals("interstitial-banner")) {
            TrackManager.getInstance()
                    .track(
                            new TrackEventData(flowContext, "web_recycle_done")
                                    .putData("web_load_type", adResponse.isMraid() ? "mraid" : "html"));
            TrackManager.getInstance()
                    .track(
                            new TrackEventData(flowContext, "web_duration_stay")
                                    .putData("web_load_type", adResponse.isMraid() ? "mraid" : "html")
                                    .putData("duration", SystemClock.elapsedRealtime() - stayStartTime));
        }
        // Sent for every ad type, carrying a wall-clock timestamp in milliseconds rather than a
        // duration.
        TrackManager.getInstance()
                .track(
                        new TrackEventData(flowContext, "2000151")
                                .putData("native_view_destroy_time", System.currentTimeMillis()));
    }

    /**
     * Destroys the view control and removes the Activity, OM SDK and view control entries from the context.
     */
    public final void releaseResources(FlowContext flowContext) {
        // The parameter is passed here, while the view control lookup below reads the field;
        // onDestroyed passes the field, so both refer to the same context.
        ActivityUtils.release(flowContext);
        if (this.flowContext != null) {
            ViewControlApiProvider vc = (ViewControlApiProvider) this.flowContext.get("view_control");
            if (vc != null) {
                // The view control is destroyed while its entry is still in the context; the entry
                // is removed below.
                vc.execute("destroy", null, null, null, false, null);
            }
        }

        VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "    >> [AdActivity] onDestroy");
        // Removes the three entries this component added; "broadcast_id" and "show_ad" stay in the
        // context.
        if (flowContext != null) {
            flowContext.remove("activity");
            flowContext.remove("om_sdk");
            flowContext.remove("view_control");
        }
    }

    public static void startActivitySafely(Context context, Intent intent) {
        // A null intent is ignored silently, while context must be non-null.
        if (intent == null) {
            return;
        }
        context.startActivity(intent);
    }

}
