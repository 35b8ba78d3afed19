/*
 * Runs the banner load and show path on top of BaseAdController's shared state (callback, adModel,
 * loading, isDevCall). A load builds a new AdSession2 with a filled FlowContext and starts its
 * flow. When the flow completes for a publisher load, the publisher gets a fixed-size view that
 * calls showBanner the first time it becomes visible. showBanner shows the session stored in the
 * context if it is ready, and otherwise hands off to queue recovery through BannerRecoveryTask.
 * Show failures and successful shows also update AdResponseStatusManager.
 */
package com.vallania.sdk.base.common;

import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Pair;
import android.view.ViewGroup;

import com.vallania.sdk.ads.banner.BannerLogFormatter;
import com.vallania.sdk.base.common.logging.VallaniaLog;
import com.vallania.sdk.base.common.mraid.utils.Utils;
import com.vallania.sdk.base.common.setting.AdTypeSettings;
import com.vallania.sdk.base.common.setting.AdTypeSettingsCheckTask;
import com.vallania.sdk.base.common.setting.AdTypeSettingsHolder;
import com.vallania.sdk.base.common.setting.AdUnitSettingManager;
import com.vallania.sdk.base.common.setting.AdUnitSettingsCheckTask;
import com.vallania.sdk.base.common.setting.AdUnitSettingsHolder;
import com.vallania.sdk.base.common.executor.ExecutorManager;
import com.vallania.sdk.base.common.util.AdReadyChecker;
import com.vallania.sdk.base.network.AdResponse;
import com.vallania.sdk.callbacks.AdCallback;
import com.vallania.sdk.callbacks.AdEventListener;
import com.vallania.sdk.flow.AdFlowSession;
import com.vallania.sdk.flow.components.banner.VisibilityTrackingView;
import com.vallania.sdk.flow.context.FlowContext;
import com.vallania.sdk.flow.model.ComponentError;
import com.vallania.sdk.mobileads.adflow.AdModel;
import com.vallania.sdk.track.TrackEventData;
import com.vallania.sdk.track.TrackManager;

import java.util.Map;
import java.util.UUID;

public final class BannerAdController2 extends BaseAdController {

    public BannerAdController2(String unitId) {
        super(1, unitId);
        // The type-setting refresh runs on the light executor, and any exception while scheduling
        // it is only logged, so construction still succeeds.
        try {
            AdTypeSettings bannerAdTypeSettings = AdTypeSettingsHolder.instance;
            AdFormat bannerFormat = AdFormat.BANNER;
            ExecutorManager.executeLight(new AdTypeSettingsCheckTask(bannerAdTypeSettings, bannerFormat), "AdTypeSetting_checkUpdate");
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM_WITH_THROWABLE, "    >> [BannerAdController] checkUpdate failed", e);
        }
    }

    @Override
    public final void loadAdInternal(String bidToken, Map extras, final boolean isAutoLoad) {
        // Only publisher loads set the busy flag that validateLoadRequest checks; onAdComplete or
        // onAdError clears it when isDevCall is set.
        if (!isAutoLoad) {
            loading = true;
        }
        FlowContext context = new FlowContext();
        try {
            AdModel adModel = this.adModel;
            // Without a model, the unit-setting refresh is skipped, but the load continues and the
            // session gets a null model.
            if (adModel != null) {
                String adUnitId = adModel.getAdUnitId();
                AdFormat format2 = AdFormat.fromValue(this.adModel.adFormat);
                AdUnitSettingManager unitSettingManager = AdUnitSettingsHolder.instance;
                ExecutorManager.executeLight(new AdUnitSettingsCheckTask(unitSettingManager, adUnitId, format2), "AdUnitSetting_checkUpdate");
            }
            final int session3Type = adFormat;

            // Each load gets a new random id, stored both on the session and as adSessionId, so
            // tracking for this load shares it.
            String loadSessionId = UUID.randomUUID().toString();
            AdSession2 adSession2 = new AdSession2(loadSessionId, session3Type, this);

            context.put("bidToken", bidToken);
            context.put("adSessionId", loadSessionId);
            // showBanner reads the session back under this key when the banner view becomes
            // visible.
            context.put("ad_session", adSession2);
            // This is a monotonic start time; onAdError and trackLoadSuccess subtract it from
            // elapsedRealtime to report load duration.
            context.put("loadStartTime", SystemClock.elapsedRealtime());
            context.put("load_campaign_status", "init");
            context.put("extraMap", extras);
            if (extras != null && extras.containsKey("can_close_ad")) {
                context.put("can_close_ad", extras.get("can_close_ad"));
            }
            // trackLoadEvent sets mediationName from the "source" extra, so it holds the most
            // recent value passed there.
            if (!TextUtils.isEmpty(mediationName)) {
                context.put("mediation", mediationName);
            }
            context.put("is_auto_load", isAutoLoad);

            // The session and context are linked both ways and given the model before start(), so
            // the flow started below already sees them.
            AdFlowSession session = adSession2.session;
            session.flowContext = context;
            context.session = session;
            session.adModel = adModel;
            session.start();

            // Only auto-loads record their load event here, always with is_dev_call false.
            if (isAutoLoad) {
                TrackEventData trackEventData = new TrackEventData(context, "load");
                if (adModel != null) {
                    trackEventData.adUnitId = adModel.getAdUnitId();
                }
                TrackManager.getInstance().track(trackEventData
                        .putData("unit_id", unitIds == null ? "" : unitIds.getUnitId())
                        .putData("is_dev_call", false));
            }
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                    BannerLogFormatter.format("    >> [BannerAdController] loadAd Failed: ", e));
        }
    }

    /**
     * Shows a loaded session by publishing its current ad as show_ad and dispatching "show" to its
     * flow.
     */
    public final void showAd(final AdSession2 session) {
        final AdCallback callback = this.callback;
        // A session that is not ready ends the call with code 30101, which is reported only when a
        // callback is set.
        if (!AdReadyChecker.isSessionReady(session)) {
            if (callback != null) {
                // Calling the base version skips this class's override, so no status bookkeeping
                // runs here with a null context.
                super.onShowError(ComponentError.create(30101), null);
                AdResponseStatusManager.printUsingIds("onShowError");
            }
            return;
        }

        FlowContext flowContext = session.session.flowContext;
        String adId = (String) flowContext.get("current_used_ad_id");
        String adSource = (String) flowContext.get("current_used_ad_source");

        VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "Showing ad: " + adId + " (source: " + adSource + ")");
        Object adResponse = flowContext.get("current_ad");
        // BaseAdController.onAdShow later reads show_ad and sets that response's status to 2.
        flowContext.put("show_ad", adResponse);

        AdFlowSession session2 = session.session;
        session2.dispatchEvent("show");
    }

    @Override
    public final void onAdShow(FlowContext flowContext) {
        super.onAdShow(flowContext);
        AdResponseStatusManager.markAsAllCompleted(flowContext);
        AdResponseStatusManager.printUsingIds("onAdShow");
    }

    /**
     * Clears the busy flag in publisher mode, then hands a banner view to the listener only for a
     * publisher load whose context marks is_auto_load false.
     */
    @Override
    public final void onAdComplete(FlowContext flowContext) {
        if (isDevCall) {
            loading = false;
        }
        try {
            // The pair is (ad response, source); the source decides whether trackLoadSuccess
            // records a placement id.
            Pair responseAndSource = AdReadyChecker.getAdWithSource(flowContext);
            String adSource = (String) responseAndSource.second;

            AdCallback callback = this.callback;
            Boolean isAutoLoad = (Boolean) flowContext.get("is_auto_load");
            // A context without is_auto_load gives null here, which also suppresses the callback.
            if (callback != null && isDevCall && isAutoLoad != null && !isAutoLoad) {
                AdResponseStatusManager.printUsingIds("onAdComplete");
                // Load success is tracked only for AdEventListener callbacks, right after the view
                // is handed over.
                if (callback instanceof AdEventListener) {
                    ((AdEventListener) callback).onAdComplete(unitIds, createBannerView(flowContext));
                    trackLoadSuccess((AdResponse) responseAndSource.first, flowContext, adSource);
                }
            }
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                    BannerLogFormatter.format("    >> [BannerAdController] onAdComplete Failed: ", e));
        }
    }

    @Override
    public final void onLeaveApp(FlowContext context) {
        final AdCallback callback = this.callback;
        // The instanceof check also excludes null, and the leave_app event is tracked only when
        // the listener was called.
        if (callback != null && callback instanceof AdEventListener) {
            ((AdEventListener) callback).onLeaveApp(unitIds);
            try {
                TrackManager.getInstance().track(new TrackEventData(context, "leave_app"));
            } catch (Exception e) {
                VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                        BannerLogFormatter.format("    >> [AdController] trackLeaveApp Exception: ", e));
            }
        }
    }

    /**
     * Builds a 320 by 50 dp view; nothing is shown until the view first becomes visible.
     */
    public final VisibilityTrackingView createBannerView(FlowContext flowContext) {
        final VisibilityTrackingView bannerView = new VisibilityTrackingView(AppContextHolder.getInstance().getContext());

        int width = Utils.dpToPx(320);
        int height = Utils.dpToPx(50);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(width, height);
        bannerView.setLayoutParams(layoutParams);

        // The banner is shown once the view first becomes visible
        bannerView.setOnBecameVisibleListener(() -> {
            try {
                // The view is stored in the context first, so it is there when showBanner
                // dispatches the show.
                flowContext.put("banner_content_view", bannerView);
                showBanner(flowContext);
                // Clearing the listener after a completed pass keeps later visibility changes from
                // showing the banner again.
                bannerView.setOnBecameVisibleListener(null);
            } catch (Exception e) {
                VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                        BannerLogFormatter.format("    >> [BannerAdController] presenter start Failed: ", e));
            }
        });
        return bannerView;
    }

    /**
     * Checks run in this order: SDK initialized (else 30108), a ready session in the context
     * (shown directly), a model with a unit id (else 30101), then recovery from the ad queue.
     */
    public final void showBanner(FlowContext flowContext) {
        final AdCallback callback = this.callback;
        try {
            // The show event is tracked with a null context before any check, so it is recorded
            // even when the show then fails.
            TrackManager.getInstance().track(new TrackEventData(null, "show")
                    .putData("unit_id", unitIds == null ? "" : unitIds.getUnitId()));

            if (!VallaNiaAds.isSdkInitialized()) {
                if (callback != null) {
                    super.onShowError(ComponentError.create(30108), null);
                    AdResponseStatusManager.printUsingIds("onShowError");
                }
                return;
            }

            AdSession2 session = (AdSession2) flowContext.get("ad_session");
            // Example: a banner whose load finished has a ready ad_session, so showAd runs and
            // recovery never starts.
            if (AdReadyChecker.isSessionReady(session)) {
                showAd(session);
                return;
            }

            AdModel adModel = this.adModel;
            if (adModel == null || adModel.getAdUnitId() == null) {
                if (callback != null) {
                    super.onShowError(ComponentError.create(30101), null);
                    AdResponseStatusManager.printUsingIds("onShowError");
                }
                return;
            }

            // No valid session in memory: try to recover one from the ad queue
            AdQueueRecoveryManager recoveryManager = this.recoveryManager;
            String adUnitId = this.adModel.getAdUnitId();
            // The same recovery callback serves both paths below; with an empty unit id it is
            // called at once with null instead of running a task.
            BannerAdController recoveryCallback = new BannerAdController(this, flowContext, callback);
            if (TextUtils.isEmpty(adUnitId)) {
                VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                        "AdQueueRecoveryManager [recoveryBannerSession] >> UnitId is empty, skip recovery");
                recoveryCallback.showAfterRecovery(null);
                return;
            }
            // Recovery is submitted to the recovery manager's executor, and showBanner does not
            // wait for its result.
            recoveryManager.executor.submit(new BannerRecoveryTask(recoveryManager, recoveryCallback, adUnitId));
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                    BannerLogFormatter.format("    >> [BannerAdController] show Failed: ", e));
        }
    }

    /**
     * Runs the base callback and tracking first, then updates AdResponseStatusManager for this
     * context and logs the ids in use.
     */
    @Override
    public final void onShowError(ComponentError adError, FlowContext flowContext) {
        super.onShowError(adError, flowContext);
        AdResponseStatusManager.markAsAllCompleted(flowContext);
        AdResponseStatusManager.printUsingIds("onShowError");
    }
}
