/*
 * Base for ad controllers: it validates and dispatches loads, listens to flow events as an
 * AdFlowListener, forwards them to the publisher callback and records tracking events. Subclasses
 * implement loadAdInternal, and loadAd runs it either on the component executor or on the calling
 * thread, depending on an app setting. Publisher loads set the loading flag, which onAdError
 * clears. onAdShow and onAdClose may start auto-loads through loadAd, with AdReadyChecker deciding
 * from loadCount and lastAutoLoadTime. convertResponseToSession rebuilds a session from a stored
 * AdResponse for recovery.
 */
package com.vallania.sdk.base.common;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import com.vallania.sdk.ads.banner.BannerLogFormatter;
import com.vallania.sdk.base.common.executor.ExecutorManager;
import com.vallania.sdk.base.common.logging.VallaniaLog;
import com.vallania.sdk.base.common.setting.AppSettingManager;
import com.vallania.sdk.base.common.setting.SettingsHolder;
import com.vallania.sdk.base.common.util.AdReadyChecker;
import com.vallania.sdk.base.network.AdResponse;
import com.vallania.sdk.callbacks.AdCallback;
import com.vallania.sdk.callbacks.AdCallback2;
import com.vallania.sdk.callbacks.AdEventListener;
import com.vallania.sdk.flow.AdFlowListener;
import com.vallania.sdk.flow.AdFlowManager;
import com.vallania.sdk.flow.AdFlowSession;
import com.vallania.sdk.flow.api.TrackingApiProvider;
import com.vallania.sdk.flow.config.AdFlowConfig;
import com.vallania.sdk.flow.context.FlowContext;
import com.vallania.sdk.flow.model.ComponentError;
import com.vallania.sdk.flow.registry.AdFlowRegistry;
import com.vallania.sdk.mobileads.adflow.AdModel;
import com.vallania.sdk.mobileads.controller.AdController;
import com.vallania.sdk.track.TrackEventData;
import com.vallania.sdk.track.TrackManager;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import lifecycle.LifecycleRegistry;

public abstract class BaseAdController extends AdController implements AdFlowListener {
    /**
     * Publisher callback; it may be null, and every use here checks it first.
     */
    public AdCallback callback;
    /**
     * When true, load results for non-auto loads reach the callback, and errors and completions
     * clear the loading flag.
     */
    public boolean isDevCall;
    /**
     * The format passed to the constructor, copied into every session this controller builds.
     */
    public int adFormat;
    // Mediation source passed in the load extras
    public volatile String mediationName;
    /**
     * Set by a publisher load; while it is set, validateLoadRequest rejects further loads with
     * 20102.
     */
    public volatile boolean loading = false;
    /**
     * Passed to AdReadyChecker, together with lastAutoLoadTime, when deciding whether to
     * auto-load.
     */
    public final AtomicInteger loadCount = new AtomicInteger(0);
    /**
     * The elapsedRealtime of the last auto-load start, 0 until one starts.
     */
    public volatile long lastAutoLoadTime = 0L;
    /**
     * onAdError uses this to deliver the callback on the main thread when it is called from
     * another thread.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    public final AdQueueRecoveryManager recoveryManager = new AdQueueRecoveryManager(this);

    public BaseAdController(int type, String adUnitId) {
        super(type, adUnitId);
        adFormat = type;
    }

    /**
     * Schedules flow registration on the light executor only while the SDK reports itself
     * uninitialized; otherwise it does nothing.
     */
    @Override
    public final void initSdkIfNeeded() {
        if (!VallaNiaAds.isSdkInitialized()) {
            ExecutorManager.executeLight(BaseAdController::initAdFlow, "AdController_Init");
        }
    }

    @Override
    public void onInitialized() {
    }

    public static void initAdFlow() {
        AdFlowManager manager = AdFlowManager.getInstance();
        new AdFlowRegistry(AppContextHolder.getInstance().getContext()).register(manager);
        // Called only for its side effect of creating the config instance; the result is
        // discarded.
        AdFlowConfig.getInstance();
    }

    /**
     * Internal method to load the ad.
     *
     * @param decryptedData Ad data, stored as the bid token (optional)
     * @param localExtras   Local extra parameters (optional)
     * @param isAutoLoad    Whether this is an auto-load triggered by ad lifecycle
     *                      events (e.g., onAdShow / onAdClose), rather than
     *                      being initiated by the publisher.
     */
    public abstract void loadAdInternal(
            String decryptedData,
            Map localExtras,
            boolean isAutoLoad
    );

    /**
     * A setting of 1 moves the load onto the component executor; any other value runs it
     * synchronously on the caller's thread, so callers must handle either case.
     */
    public final void loadAd(String data, Map localExtras, boolean autoLoad) {
        if (SettingsHolder.instance.settings.loadAdByConfigThread == 1) {
            ExecutorManager.executeComponent(() ->
                    loadAdInternal(data, localExtras, autoLoad), "loadAdByConfigThread");
        } else {
            loadAdInternal(data, localExtras, autoLoad);
        }
    }

    /**
     * Returns true after reporting the first failing check as an error, and false when the load
     * may go ahead, so the order of checks decides which code is reported. The isDevCall argument
     * governs only the data check, while onAdError reads the field. Example: a publisher call with
     * data made before the SDK is initialized gets 20101, even if loading is also set.
     */
    public final boolean validateLoadRequest(String adData, boolean isDevCall) {

        // a publisher call must carry ad data
        if (isDevCall && TextUtils.isEmpty(adData)) {
            onAdError(ComponentError.create(20103), null);
            return true;
        }
        // An empty unit id counts as missing and gives 20100.
        if (adModel == null || TextUtils.isEmpty(adModel.getAdUnitId())) {
            onAdError(ComponentError.create(20100), null);
            return true;
        }

        // if sdk is not initialized yet - config is not loaded yet
        if (!VallaNiaAds.isSdkInitialized()) {
            onAdError(ComponentError.create(20101), null);
            return true;
        }
        final AppSettingManager appSettingManager = SettingsHolder.instance;

        if (appSettingManager.isBlackDevice()) {
            onAdError(ComponentError.create(20110), null);
            return true;
        }

        if (loading) {
            onAdError(ComponentError.create(20102), null);
            return true;
        }

        if (appSettingManager.isRequestBlocked()) {
            onAdError(ComponentError.create(20109), null);
            return true;
        }

        return false;
    }

    /**
     * Reports a load error to the publisher when allowed and records a load_failed event.
     */
    public final void onAdError(ComponentError adError, FlowContext flowContext) {
        // The loading flag is cleared for every publisher-call error, including errors raised by
        // validateLoadRequest itself, except the busy error, which belongs to a load still running.
        if (isDevCall && (adError == null || adError.getErrorCode() != 20102)) {
            loading = false;
        }
        try {
            final AdCallback callback = this.callback;
            // A null context counts as a non-auto load, so errors from validateLoadRequest can
            // reach the callback; a context without is_auto_load yields null and suppresses the
            // callback.
            Boolean isAutoLoad = flowContext == null ? Boolean.FALSE : (Boolean) flowContext.get("is_auto_load");
            if (callback != null && isDevCall && isAutoLoad != null && !isAutoLoad) {
                final ComponentError adError2 = adError;
                // The callback runs inline on the main thread and is otherwise posted to it, so
                // this error callback always runs on the main thread.
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    callback.onAdError(unitIds, adError2);
                } else {
                    mainHandler.post(() -> callback.onAdError(unitIds, adError2));
                }
            }

            TrackEventData eventData = new TrackEventData(flowContext, "load_failed");
            if (flowContext != null) {
                eventData.adSessionId = (String) flowContext.get("adSessionId");
            }

            AdModel adModel = this.adModel;
            if (adModel != null) {
                eventData.adUnitId = adModel.getAdUnitId();
            }

            // Duration is now minus loadStartTime, e.g. 1500 - 1000 = 500 ms; without a start time
            // it is reported as 0.
            final long startTime = flowContext == null || flowContext.get("loadStartTime") == null ? 0 : (long) flowContext.get("loadStartTime");
            final int errorCode = adError == null ? 0 : adError.getErrorCode();
            // The message and internal message are joined by a space; a null part appears as
            // "null" through string concatenation.
            final String errorMsg = adError == null ? "" : adError.getMessage() + " " + adError.getInternalMessage();

            TrackManager.getInstance().track(eventData
                    .putData("error_code", errorCode)
                    .putData("error_msg", errorMsg)
                    .putData("duration", startTime > 0 ? SystemClock.elapsedRealtime() - startTime : 0L));
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, BannerLogFormatter.format("    >> [BaseAdController] onAdError Failed: ", e));
        }
    }

    @Override
    public void onAdClick() {
        final AdCallback callback = this.callback;
        if (callback != null) {
            callback.onAdClick(unitIds);
        }
    }

    @Override
    public void onAdEvent(String event, Object data) {
    }

    @Override
    public void onSessionStart(FlowContext flowContext) {
    }

    /**
     * Notifies the publisher and marks show_ad with status 2 only when a callback exists;
     * independently of that, it may start an auto-load and tracks the impression.
     */
    @Override
    public void onAdShow(FlowContext flowContext) {
        final AdCallback callback = this.callback;
        if (callback != null) {
            callback.onAdShow(unitIds);
            TrackManager.getInstance().track(new TrackEventData(flowContext, "imp_callback"));

            if (flowContext != null) {
                AdResponse adResponse = (AdResponse) flowContext.get("show_ad");
                if (adResponse != null) adResponse.setStatus(2);
            }
        }

        try {
            boolean isAutoLoad = AdReadyChecker.isCanStartAutoLoad(flowContext, adType, 0, loadCount, lastAutoLoadTime);

            if (isAutoLoad) {
                VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "    >> [BaseAdController] start autoLoad: onAdShow");
                loadAd(null, null, true);
                // The time is recorded after loadAd returns, which may include a whole synchronous
                // load.
                lastAutoLoadTime = SystemClock.elapsedRealtime();
            }

            TrackManager.getInstance().track(new TrackEventData(flowContext, "imp"));

            // Impression tracking goes through the API, and its result is tracked as track_imp by
            // ImpressionTrackCallback.
            TrackingApiProvider.callApi("trackAdImpression", flowContext, new ImpressionTrackCallback(flowContext));
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM_WITH_THROWABLE, BannerLogFormatter.format("AdShow Failed：", e));
        }
    }

    @Override
    public void onShowError(ComponentError adError, FlowContext flowContext) {
        final AdCallback callback = this.callback;

        if (callback != null) {
            // AdCallback2 is checked first, so a callback implementing both interfaces gets only
            // that call; a plain AdCallback gets no call but is still tracked.
            if (callback instanceof AdCallback2) {
                ((AdCallback2) callback).onShowError(unitIds, adError);
            } else if (callback instanceof AdEventListener) {
                ((AdEventListener) callback).onShowError(unitIds, adError);
            }

            TrackEventData trackData = new TrackEventData(flowContext, "show_error_callback")
                    .putData("error_code", adError == null ? 0 : adError.getErrorCode())
                    .putData("error_msg", adError == null ? "" : adError.getMessage() + " " + adError.getInternalMessage());

            TrackManager.getInstance().track(trackData);
        }

        // show_failed is tracked even when no callback is set.
        TrackManager.getInstance().track(new TrackEventData(flowContext, "show_failed")
                .putData("error_code", adError != null ? adError.getErrorCode() : 0)
                .putData("error_msg", adError != null ? adError.getMessage() + " " + adError.getInternalMessage() : ""));
    }

    @Override
    public void onAdSessionEnd(FlowContext flowContext) {
        LifecycleRegistry.onSessionEnd(this, flowContext);
    }

    @Override
    public void release() {
        LifecycleRegistry.register(this);
    }

    @Override
    public void onAdClose(FlowContext flowContext) {
        final AdCallback callback = this.callback;

        if (callback != null) {
            callback.onAdClose(unitIds);
            TrackManager.getInstance().track(new TrackEventData(flowContext, "ad_close_callback"));
        }

        // Uses the same auto-load rule as onAdShow, with argument 1; the close event below is
        // tracked whether or not a load starts.
        if (AdReadyChecker.isCanStartAutoLoad(flowContext, adType, 1, loadCount, lastAutoLoadTime)) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "    >> [BaseAdController] start autoLoad: onAdClose");
            loadAd(null, null, true);
            lastAutoLoadTime = SystemClock.elapsedRealtime();
        }

        // This event uses wall-clock time, unlike the durations, which use elapsedRealtime.
        TrackManager.getInstance().track(new TrackEventData(flowContext, "2000152")
                .putData("adview_destroy_time", System.currentTimeMillis()));
    }

    /**
     * Tracks the publisher load event and, as a side effect, stores the "source" extra as
     * mediationName, which later loads copy into their context.
     */
    public final void trackLoadEvent(Map localExtras) {
        try {
            TrackEventData trackEventData = new TrackEventData(null, "load");

            AdModel adModel = this.adModel;
            final String adUnitId = adModel == null ? "" : adModel.getAdUnitId();

            // The mediation source, if the publisher passed one
            if (localExtras != null && localExtras.containsKey("source")) {
                mediationName = (String) localExtras.get("source");
            }

            trackEventData.adUnitId = adUnitId;
            TrackManager.getInstance().track(trackEventData
                    .putData("unit_id", unitIds != null ? unitIds.getUnitId() : "")
                    .putData("is_dev_call", isDevCall)
                    .putData("mediation", mediationName));
        } catch (Exception e) {
            String hitMsg = BannerLogFormatter.format("    >> [BaseAdController] trackLoadEvent Failed: ", e);
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, hitMsg);
        }
    }

    /**
     * Records load_success with the campaign id and load duration for a response and its source.
     */
    public static void trackLoadSuccess(AdResponse adResponse, FlowContext flowContext, String adSource) {
        try {
            TrackEventData trackEventData = new TrackEventData(adResponse, flowContext, "load_success");
            // Only cached or memory sources carry the response id as placement id.
            if ("cached".equals(adSource) || "memory".equals(adSource)) {
                trackEventData.placementId = adResponse == null ? "" : adResponse.getId();
            }

            trackEventData.adSource = adSource;

            final long startTime = flowContext == null ? 0 : (long) flowContext.get("loadStartTime");

            TrackManager.getInstance().track(trackEventData
                    .putData("campaign_id", adResponse != null ? adResponse.getId() : "")
                    .putData("duration", startTime > 0 ? SystemClock.elapsedRealtime() - startTime : 0L));
        } catch (Exception e) {
            String hitMsg = BannerLogFormatter.format("    >> [BaseAdController] trackLoadSuccess Failed: ", e);
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, hitMsg);
        }
    }

    /**
     * Returns null for a null response or on any exception; otherwise it returns a session whose
     * context is marked finished and recovered from the database.
     */
    public final AdSession2 convertResponseToSession(AdResponse adResponse, String scene) {
        if (adResponse == null) return null;

        try {
            String loadSessionId = adResponse.getLoadSessionId();
            AdSession2 session;
            // The stored load session id is reused when present, so the recovered session keeps
            // the original load's id; otherwise a new random id is used.
            if (!TextUtils.isEmpty(loadSessionId)) {
                final int session3Type = adFormat;
                session = new AdSession2(loadSessionId, session3Type, this);
            } else {
                final int session3Type = adFormat;
                session = new AdSession2(UUID.randomUUID().toString(), session3Type, this);
            }

            FlowContext flowContext = new FlowContext();
            flowContext.put("cached_ad_response", adResponse);
            flowContext.put("adSessionId", session.sessionId);
            flowContext.put("loadStartTime", SystemClock.elapsedRealtime());
            // Example: a response with polling 1 is treated as an auto-load, so onAdError and
            // onAdComplete do not notify the publisher about it.
            if (adResponse.getPolling() == 1) {
                flowContext.put("is_auto_load", true);
            }
            flowContext.put("load_campaign_status", "finish");
            flowContext.put("recovered_from_database", true);
            flowContext.put("is_hb", adResponse.isHB());
            flowContext.put("recovery_scene", scene);
            flowContext.put("recovery_time", System.currentTimeMillis());
            flowContext.put("ad_source", "database_recovery");

            AdFlowSession internalSession = session.session;
            internalSession.flowContext = flowContext;
            flowContext.session = internalSession;
            internalSession.adModel = this.adModel;
            internalSession.controller = this;
            internalSession.adFormat = this.adFormat;

            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "Successfully converted AdResponse to AdSession: " + session.sessionId);
            return session;
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "Failed to convert AdResponse to AdSession", e);
            return null;
        }
    }
}
