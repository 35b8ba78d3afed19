/*
 * Drives a full-screen ad unit. load and loadByBid start one flow session per request through
 * loadAdInternal. onAdComplete adds the finished session to the sessions queue and reports the
 * load. show takes the first ready session out of the queue and dispatches its show event. The
 * queue is a CopyOnWriteArrayList, so each loop walks a snapshot and may remove entries as it
 * goes. soundMode is copied into the flow context at show time, so a change made through
 * setVideoMute affects only later shows.
 */
package com.vallania.sdk.base.common;

import android.os.SystemClock;
import android.text.TextUtils;

import com.vallania.sdk.ads.banner.BannerLogFormatter;
import com.vallania.sdk.base.common.executor.ExecutorManager;
import com.vallania.sdk.base.common.logging.VallaniaLog;
import com.vallania.sdk.base.common.setting.AdUnitSettingsCheckTask;
import com.vallania.sdk.base.common.setting.AdUnitSettingsHolder;
import com.vallania.sdk.base.common.util.AdReadyChecker;
import com.vallania.sdk.base.network.AdResponse;
import com.vallania.sdk.callbacks.AdCallback;
import com.vallania.sdk.callbacks.AdCallback2;
import com.vallania.sdk.flow.AdFlowSession;
import com.vallania.sdk.flow.context.FlowContext;
import com.vallania.sdk.flow.model.ComponentError;

import java.util.ArrayList;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A full-screen ad unit (interstitial or rewarded): it keeps its loaded sessions in a queue, so
 * recovered ads can join it, and shows the first ready one in the ad activity.
 */
public class InterstitialAdController extends BaseAdController {
    /**
     * Sessions enter through addSession or onAdComplete, and show removes a session once it picks
     * it. A session that never becomes ready stays queued.
     */
    public final CopyOnWriteArrayList<AdSession2> sessions = new CopyOnWriteArrayList<>();
    /** 0 not set (muted), 1 with sound, 2 muted: the sound mode the template plays with. */
    public volatile int soundMode;

    public InterstitialAdController(int type, String adUnitId) {
        super(type, adUnitId);
    }

    /** The ids of the ads queued now. */
    public final ArrayList<String> getResponseIds() {
        ArrayList<String> ids = new ArrayList<>();
        for (AdSession2 session : sessions) {
            // current_ad takes priority, with cached_ad_response as the fallback. Sessions with
            // neither are left out, so the list can be shorter than sessions.
            AdResponse ad = (AdResponse) session.session.flowContext.get("current_ad");
            if (ad == null) ad = (AdResponse) session.session.flowContext.get("cached_ad_response");
            if (ad != null) ids.add(ad.getId());
        }
        return ids;
    }

    public final boolean containsResponseId(String id) {
        // The id list is rebuilt on every call, so the cost grows with the queue.
        return getResponseIds().contains(id);
    }

    public final void addSession(AdSession2 session) {
        sessions.add(session);
    }

    public boolean isReady() {
        for (AdSession2 session : sessions) {
            // One session whose context yields an ad from AdReadyChecker is enough for the unit to
            // count as ready.
            if (AdReadyChecker.getAdWithSource(session.session.flowContext).first != null) return true;
        }
        return false;
    }

    public void load(Map localExtra) {
        // isDevCall marks the load as requested by the app. onAdComplete needs this flag before it
        // resets loading or calls onAdLoaded.
        isDevCall = true;
        trackLoadEvent(localExtra);
        // The load goes ahead only when validateLoadRequest returns false.
        if (!validateLoadRequest(null, false)) {
            loadAd(null, localExtra, false);
        }
    }

    public void loadByBid(String bidToken, Map localExtra) {
        isDevCall = true;
        trackLoadEvent(localExtra);
        if (!validateLoadRequest(bidToken, true)) {
            // The token is stored on the controller and also in unitIds, which the callbacks
            // receive, before the load starts.
            this.bidToken = bidToken;
            unitIds.setBidToken(bidToken);
            loadAd(bidToken, localExtra, false);
        }
    }

    /** 1 plays the video muted, 0 with sound. */
    public void setVideoMute(int videoMuted) {
        // Example: 0 gives soundMode 1 (sound), and 1 or any other value gives 2 (muted).
        soundMode = videoMuted == 0 ? 1 : 2;
    }

    @Override
    public void loadAdInternal(String bidToken, Map extras, boolean isAutoLoad) {
        // Auto loads leave the loading flag as it is.
        if (!isAutoLoad) {
            loading = true;
        }
        try {
            // as a banner load does: the unit's settings (close type, reward) are fetched when stale
            if (adModel != null) {
                ExecutorManager.executeLight(new AdUnitSettingsCheckTask(AdUnitSettingsHolder.instance, adModel.getAdUnitId(),
                        AdFormat.fromValue(adModel.adFormat)), "AdUnitSetting_checkUpdate");
            }
            // Each load gets a fresh UUID and its own FlowContext, which keeps the contexts of
            // overlapping loads apart.
            String loadSessionId = UUID.randomUUID().toString();
            AdSession2 adSession2 = new AdSession2(loadSessionId, adFormat, this);
            FlowContext context = new FlowContext();
            context.put("bidToken", bidToken);
            context.put("adSessionId", loadSessionId);
            // The session is stored in its own context so that onAdComplete can find it again
            // under ad_session.
            context.put("ad_session", adSession2);
            context.put("loadStartTime", SystemClock.elapsedRealtime());
            context.put("load_campaign_status", "init");
            context.put("extraMap", extras);
            if (!TextUtils.isEmpty(mediationName)) {
                context.put("mediation", mediationName);
            }
            // onAdComplete reads this flag to hold back onAdLoaded for auto loads.
            context.put("is_auto_load", isAutoLoad);
            AdFlowSession session = adSession2.session;
            // The session and the context are linked both ways before start, so the flow starts
            // with a complete context.
            session.flowContext = context;
            context.session = session;
            session.adModel = adModel;
            session.start();
        } catch (Exception e) {
            // A failure here is only logged. This method sends no callback, and loading keeps
            // whatever value it was given above.
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                    BannerLogFormatter.format("    >> [InterstitialAdController] loadAd Failed: ", e));
        }
    }

    @Override
    public void onAdComplete(FlowContext flowContext) {
        if (isDevCall) {
            loading = false;
        }
        AdSession2 session = (AdSession2) flowContext.get("ad_session");
        // The contains check keeps a session that addSession already queued from being added a
        // second time.
        if (session != null && !sessions.contains(session)) {
            sessions.add(session);
        }
        AdCallback callback = this.callback;
        Boolean isAutoLoad = (Boolean) flowContext.get("is_auto_load");
        // onAdLoaded fires only for loads the app requested, that are not auto loads, and that
        // have an AdCallback2. A missing is_auto_load also holds it back.
        if (callback instanceof AdCallback2 && isDevCall && isAutoLoad != null && !isAutoLoad) {
            ((AdCallback2) callback).onAdLoaded(unitIds);
            trackLoadSuccess((AdResponse) AdReadyChecker.getAdWithSource(flowContext).first, flowContext,
                    (String) AdReadyChecker.getAdWithSource(flowContext).second);
        }
    }

    /** Shows the first queued ad that is ready; with none, the show fails with 30101. */
    public void show() {
        // Before the SDK is initialized, show fails with 30108 and leaves the queue untouched.
        if (!VallaNiaAds.isSdkInitialized()) {
            super.onShowError(ComponentError.create(30108), null);
            return;
        }
        for (AdSession2 session : sessions) {
            if (AdReadyChecker.isSessionReady(session)) {
                // The session is removed before dispatch, so a later show call cannot pick it
                // again.
                sessions.remove(session);
                FlowContext flowContext = session.session.flowContext;
                // The ad to show is fixed from current_ad at this moment, together with the
                // current soundMode.
                flowContext.put("show_ad", flowContext.get("current_ad"));
                flowContext.put("sound_mode", soundMode);
                session.session.dispatchEvent("show");
                return;
            }
        }
        super.onShowError(ComponentError.create(30101), null);
    }

    @Override
    public void onAdShow(FlowContext flowContext) {
        super.onAdShow(flowContext);
        // Once the ad is shown, its response statuses are marked as completed.
        AdResponseStatusManager.markAsAllCompleted(flowContext);
    }

    @Override
    public void onAdEvent(String event, Object data) {
        // Without an AdCallback2, every ad event is dropped. Unknown event names are ignored too.
        if (!(callback instanceof AdCallback2)) return;
        AdCallback2 callback2 = (AdCallback2) callback;
        if ("adReward".equals(event)) {
            callback2.onReward(unitIds);
        } else if ("onVideoComplete".equals(event)) {
            callback2.onVideoComplete(unitIds);
        } else if ("onEndCardShow".equals(event)) {
            callback2.onEndCardShow(unitIds);
        }
    }

    /**
     * Leaving the app triggers nothing for this unit.
     */
    @Override
    public void onLeaveApp(FlowContext flowContext) {
    }
}
