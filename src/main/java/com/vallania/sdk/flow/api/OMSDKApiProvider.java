/*
 * Bridges a string-keyed action API to the Open Measurement (OMID) SDK and holds the current ad
 * session and its event objects in instance fields. execute routes each action to a method, and
 * that method reports its outcome through the ApiResultCallback rather than a return value. For
 * video ad types, init builds a native session from the campaign's verification list. start then
 * registers the ad view, creates media events, starts the session and signals load and impression.
 * For HTML creatives, startHtml builds and starts a WebView session in one step. The sentEvents
 * set makes one-shot signals fire once, and destroy finishes the session, clears that set and
 * blocks further starts until init runs again.
 */
package com.vallania.sdk.flow.api;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;

import com.iab.omid.library.zmaticoo.Omid;
import com.iab.omid.library.zmaticoo.adsession.AdEvents;
import com.iab.omid.library.zmaticoo.adsession.AdSession;
import com.iab.omid.library.zmaticoo.adsession.AdSessionConfiguration;
import com.iab.omid.library.zmaticoo.adsession.AdSessionContext;
import com.iab.omid.library.zmaticoo.adsession.CreativeType;
import com.iab.omid.library.zmaticoo.adsession.FriendlyObstructionPurpose;
import com.iab.omid.library.zmaticoo.adsession.ImpressionType;
import com.iab.omid.library.zmaticoo.adsession.Owner;
import com.iab.omid.library.zmaticoo.adsession.Partner;
import com.iab.omid.library.zmaticoo.adsession.media.InteractionType;
import com.iab.omid.library.zmaticoo.adsession.media.MediaEvents;
import com.iab.omid.library.zmaticoo.adsession.media.Position;
import com.iab.omid.library.zmaticoo.adsession.media.VastProperties;
import com.vallania.sdk.base.common.AppContextHolder;
import com.vallania.sdk.base.common.logging.VallaniaLog;
import com.vallania.sdk.base.network.AdResponse;
import com.vallania.sdk.flow.context.FlowContext;
import com.vallania.sdk.mobileads.adflow.AdModel;
import com.vallania.sdk.utils.OmsdkUtils;

import java.util.HashSet;
import java.util.List;
import java.util.Map;

public class OMSDKApiProvider implements ApiProvider {
    
    /**
     * View measured by the session: set by startHtml from its WebView or by start from a View
     * param, registered in start, and left in place by destroy.
     */
    public View adView;
    
    /**
     * Replaced by createNativeMonitor or startHtml and nulled by destroy; start returns without a
     * callback while it is null.
     */
    public AdSession adSession;
    public AdEvents adEvents;
    /**
     * Created only in start, so pause, resume, buffering, mute, click, skip and progress calls
     * reach OMID only after a successful start.
     */
    public MediaEvents mediaEvents;
    /**
     * Keys of signals already sent ("ad_init", "ad_start", "ad_video_start", quartiles,
     * "ad_video_complete", "ad_video_skip"); a key found here makes the matching method refuse or
     * only log, and destroy empties it.
     */
    public final HashSet sentEvents = new HashSet<>();
    /**
     * True only after createNativeMonitor; start uses it to choose loaded with VAST properties
     * over plain loaded.
     */
    public boolean nativeAd = false;
    /**
     * Set by destroy and reset by init; while true, start and startHtml return at once without
     * invoking the callback.
     */
    public boolean destroyed = false;
    /**
     * Copied from the campaign in createNativeMonitor; a value above zero makes start describe the
     * media as skippable with this skip offset.
     */
    public int countdown = 0;
    
    @Override
    public final void execute(String action, Object param, AdModel ad, FlowContext contextProvider, boolean isHTML, ApiResultCallback callback) {
        try {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "OMSDKApiProvider execute: " + action);
            // Each branch hands the callback on, so the result comes from the target method. Some
            // paths in those methods, such as start on a destroyed provider, never call it.
            switch (action) {
                case "init":
                    init(param, callback);
                    break;
                case "start_html":
                    startHtml(param, callback);
                    break;
                case "start":
                    start(param, contextProvider, callback);
                    break;
                case "pause":
                    pause(callback);
                    break;
                case "resume":
                    resume(callback);
                    break;
                case "setMuteState":
                    setMuteState(param, callback);
                    break;
                case "onBufferingStart":
                    onBufferingStart(callback);
                    break;
                case "onBufferingEnd":
                    onBufferingEnd(callback);
                    break;
                case "onAdClick":
                    onAdClick(callback);
                    break;
                case "skipped":
                    skipped(callback);
                    break;
                case "checkProgress":
                    checkProgress(param, callback);
                    break;
                case "destroy":
                    destroy(contextProvider, callback);
                    break;
                // An unrecognised action still completes the caller's callback, with null, so a
                // caller waiting on it is not left hanging.
                default:
                    VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "OMSDKApiProvider Unknown method: " + action);
                    if (callback != null) {
                        callback.onResult(null);
                    }
                    break;
            }
        } catch (Exception e) {
            // A throw that escapes the target method is reported as null here, which is not the
            // true/false the methods themselves send.
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM_WITH_THROWABLE, "OMSDKApiProvider execute failed: " + action, e);
            if (callback != null) {
                callback.onResult(null);
            }
        }
    }
    
    /**
     * Builds a complete HTML display session around a WebView param and starts it right away, so
     * no later start call is needed for this path. Any other param type is answered with false.
     */
    public final void startHtml(Object param, ApiResultCallback callback) {
        try {
            // A destroyed provider returns here without calling the callback; init must run first
            // to clear the flag.
            if (this.destroyed) return;
            if (param instanceof WebView) {
                this.adView = (View) param;
                // OMID must be activated with the application context before any session can be
                // created; the check avoids activating it twice.
                if (!Omid.isActive()) {
                    Omid.activate(AppContextHolder.getInstance().getContext());
                    Omid.updateLastActivity();
                }
                WebView webview = (WebView) this.adView;
                Partner partner = Partner.createPartner("vallania", "1.0");
                // The session context wraps the WebView itself, so measurement is tied to that web
                // content rather than to a list of native verification scripts.
                AdSessionContext adSessionContext_Nativ = AdSessionContext.createHtmlAdSessionContext(partner, webview, null, "");
                // HTML display creative with impression on begin-to-render, impression events
                // owned natively and no media-event owner, so video media events are not part of
                // this session.
                AdSessionConfiguration config = AdSessionConfiguration.createAdSessionConfiguration(
                        CreativeType.HTML_DISPLAY,
                        ImpressionType.BEGIN_TO_RENDER,
                        Owner.NATIVE,
                        Owner.NONE, false);
                this.adSession = AdSession.createAdSession(config, adSessionContext_Nativ);
                // If event creation throws, adEvents stays null; the session can still be started
                // below, but load and impression are then not signalled.
                if (this.adSession != null) {
                    AdEvents adEvents_Nativ = null;
                    try {
                        adEvents_Nativ = AdEvents.createAdEvents(this.adSession);
                    } catch (Exception e) {
                        VallaniaLog.log(
                                VallaniaLog.AdLogEvent.CUSTOM_WITH_THROWABLE,
                                "OmsdkUtils createAdEvents failed",
                                e
                        );
                    }
                    this.adEvents = adEvents_Nativ;
                }
                // Marks the session as non-native so a later start would call loaded without VAST
                // properties.
                this.nativeAd = false;
                // The "ad_start" key is added only by start, so this refuses to start the new
                // session when start has already run on this instance. In that case the freshly
                // built session stays stored in adSession unstarted.
                if (!this.sentEvents.contains("ad_start")) {
                    if (this.adSession != null) {
                        this.adSession.start();
                    }
                    if (this.adEvents != null) {
                        this.adEvents.loaded();
                        this.adEvents.impressionOccurred();
                        VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "OMSDKApiProvider onOMSdk load");
                        VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "OMSDKApiProvider onOMSdk impression");
                    }
                    VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "OMSDKApiProvider OMSDK html monitor created successfully");
                    if (callback != null) {
                        callback.onResult(true);
                    }
                } else {
                    VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "OMSDKApiProvider event had send,ad_start");
                    if (callback != null) {
                        callback.onResult(false);
                    }
                }
            } else {
                VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "OMSDKApiProvider OMSDK createOMSdkHtmlMonitor need webView");
                if (callback != null) {
                    callback.onResult(false);
                }
            }
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM_WITH_THROWABLE, "OMSDKApiProvider create OMSdk html Monitor failed", e);
            if (callback != null) {
                callback.onResult(false);
            }
        }
    }
    
    /**
     * Unlike the other playback methods, this checks adSession as well as mediaEvents, and reports
     * true even when nothing was sent.
     */
    public final void onBufferingStart(ApiResultCallback callback) {
        try {
            if (this.adSession != null && this.mediaEvents != null) {
                VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "OMSDKApiProvider onOMSdkBuffStart");
                this.mediaEvents.bufferStart();
            }
            if (callback != null) {
                callback.onResult(true);
            }
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM_WITH_THROWABLE, "OMSDKApiProvider bufferingStart failed", e);
            if (callback != null) {
                callback.onResult(false);
            }
        }
    }
    
    /**
     * Reports true even before start, when mediaEvents is still null and no pause reaches OMID.
     */
    public final void pause(ApiResultCallback callback) {
        try {
            if (this.mediaEvents != null) {
                VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "OMSDKApiProvider onOMSdkPause");
                this.mediaEvents.pause();
            }
            if (callback != null) {
                callback.onResult(true);
            }
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM_WITH_THROWABLE, "OMSDKApiProvider pause failed", e);
            if (callback != null) {
                callback.onResult(false);
            }
        }
    }
    
    /**
     * Expects an AdResponse and picks the monitoring path from its adType. Video types build a
     * native session now, while banner types only make sure OMID is active and leave the session
     * for startHtml.
     */
    public final void init(Object param, ApiResultCallback callback) {
        try {
            // Clearing the flag here is the only way to undo destroy, so a destroyed provider
            // needs init before start or startHtml will act again.
            this.destroyed = false;
            // Any non-AdResponse param, including null, becomes null and is answered with false.
            AdResponse campaignData = param instanceof AdResponse ? (AdResponse) param : null;
            if (campaignData == null) {
                VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "OMSDKApiProvider OMSDK campaignData is null");
                if (callback != null) {
                    callback.onResult(false);
                }
                return;
            }
            String adType = campaignData.getAdType();
            if (TextUtils.isEmpty(adType)) {
                VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "OMSDKApiProvider OMSDK campaignData adType null");
                if (callback != null) {
                    callback.onResult(false);
                }
                return;
            }
            // Matching is exact and case-sensitive; an adType outside these five strings leaves
            // the switch without calling the callback.
            switch (adType) {
                case "banner-video":
                case "reward":
                case "interstitial-video":
                    // The same param is passed on, and createNativeMonitor repeats the AdResponse
                    // check before building the session.
                    createNativeMonitor(param, callback);
                    break;
                case "interstitial-banner":
                case "banner":
                    try {
                        // No session is created for banner types here; the HTML session is built
                        // later by startHtml once the WebView exists.
                        if (!Omid.isActive()) {
                            Omid.activate(AppContextHolder.getInstance().getContext());
                            Omid.updateLastActivity();
                        }
                        this.nativeAd = false;
                        if (callback != null) {
                            callback.onResult(true);
                        }
                    } catch (Exception e) {
                        VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM_WITH_THROWABLE, "OMSDKApiProvider create OMSdk html Monitor failed", e);
                        if (callback != null) {
                            callback.onResult(false);
                        }
                    }
                    break;
            }
        } catch (Exception e) {
        }
    }
    
    /**
     * Sends OMID skipped once per session, keyed by "ad_video_skip". A repeat gets false, and
     * before start, with no mediaEvents, the callback is not called.
     */
    public final void skipped(ApiResultCallback callback) {
        try {
            if (this.mediaEvents != null) {
                // The key is added before calling OMID, so if skipped throws, the key stays and
                // later calls are refused.
                if (!this.sentEvents.contains("ad_video_skip")) {
                    this.sentEvents.add("ad_video_skip");
                    VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "OMSDKApiProvider onOMSdkSkipped");
                    this.mediaEvents.skipped();
                    if (callback != null) {
                        callback.onResult(true);
                    }
                } else {
                    VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "OMSDKApiProvider event had send,ad_video_skip");
                    if (callback != null) {
                        callback.onResult(false);
                    }
                }
            }
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM_WITH_THROWABLE, "OMSDKApiProvider skipped failed", e);
            if (callback != null) {
                callback.onResult(false);
            }
        }
    }
    
    /**
     * Reads a progress snapshot from a Map and hands it to handleProgressEvent. A null param is
     * answered with false; a non-Map param gets false only once mediaEvents exists.
     */
    public final void checkProgress(Object param, ApiResultCallback callback) {
        try {
            if (param == null) {
                VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "OMSDKApiProvider progress failed param is null");
                if (callback != null) {
                    callback.onResult(false);
                }
                return;
            }
            // With no mediaEvents, which means before start, a non-null param leaves without
            // calling the callback.
            if (this.mediaEvents != null) {
                if (param instanceof Map) {
                    Map progressMap = (Map) param;
                    // Values must be boxed as exactly Integer and Float; a Double or Long fails
                    // the cast, and the catch below reports false.
                    Integer videoCurrentProgress = (Integer) progressMap.get("videoCurrentProgress");
                    Float videoTotalDuration = (Float) progressMap.get("videoTotalDuration");
                    Float videoVolume = (Float) progressMap.get("videoVolume");
                    // A snapshot missing progress or duration is skipped but still answered with
                    // true; for example {videoCurrentProgress=25} alone sends nothing.
                    if (videoCurrentProgress != null && videoTotalDuration != null) {
                        handleProgressEvent(videoCurrentProgress, videoTotalDuration, videoVolume);
                    }
                    if (callback != null) {
                        callback.onResult(true);
                    }
                } else {
                    VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "OMSDKApiProvider progress failed param is error");
                    if (callback != null) {
                        callback.onResult(false);
                    }
                }
            }
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM_WITH_THROWABLE, "OMSDKApiProvider progress failed", e);
            if (callback != null) {
                callback.onResult(false);
            }
        }
    }
    
    /**
     * Maps a Boolean mute flag to an OMID volume change. A null param gets false, while a
     * non-Boolean param or a missing mediaEvents skips OMID and still reports true.
     */
    public final void setMuteState(Object param, ApiResultCallback callback) {
        try {
            if (param == null) {
                VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "OMSDKApiProvider onOMSdk setMuteState failed need param");
                if (callback != null) {
                    callback.onResult(false);
                }
                return;
            }
            if (this.mediaEvents != null && param instanceof Boolean) {
                boolean isMuted = (Boolean) param;
                VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "OMSDKApiProvider onOMSdkChangeVolume: " + isMuted);
                // Only two volumes are sent: true gives 0.0 and false gives 1.0, with nothing in
                // between.
                this.mediaEvents.volumeChange(isMuted ? 0.0f : 1.0f);
            }
            if (callback != null) {
                callback.onResult(true);
            }
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM_WITH_THROWABLE, "OMSDKApiProvider setMuteState failed", e);
            if (callback != null) {
                callback.onResult(false);
            }
        }
    }
    
    /**
     * Like pause, reports true whether or not mediaEvents exists to receive the resume.
     */
    public final void resume(ApiResultCallback callback) {
        try {
            if (this.mediaEvents != null) {
                VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "OMSDKApiProvider onOMSDKResume");
                this.mediaEvents.resume();
            }
            if (callback != null) {
                callback.onResult(true);
            }
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM_WITH_THROWABLE, "OMSDKApiProvider resume failed", e);
            if (callback != null) {
                callback.onResult(false);
            }
        }
    }
    
    /**
     * Builds the native (video) session from the campaign's verification resources. It only
     * creates the session and its AdEvents; registering the view, starting and signalling
     * impression wait for start.
     */
    public final void createNativeMonitor(Object param, ApiResultCallback callback) {
        try {
            AdResponse campaignData = param instanceof AdResponse ? (AdResponse) param : null;
            if (campaignData  == null) {
                VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "OMSDKApiProvider OMSDK campaignData is null");
                if (callback != null) {
                    callback.onResult(false);
                }
                return;
            }
            this.nativeAd = true;
            // Stored before the verification check, so a campaign with no verification entries
            // still sets nativeAd and countdown even though no session is built.
            this.countdown = campaignData.getCountdown();
            List omv = campaignData.getOmv();
            // Without verification resources there is nothing for OMID to load, so the path ends
            // with false and adSession keeps whatever value it had.
            if (omv == null || omv.isEmpty()) {
                VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "OMSDKApiProvider omVerification res not found");
                if (callback != null) {
                    callback.onResult(false);
                }
                return;
            }
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "OMSDKApiProvider omVerification size =" + omv.size());
            Context context = AppContextHolder.getInstance().getContext();
            if (context == null) {
                VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "OMSDKApiProvider Context not found");
                if (callback != null) {
                    callback.onResult(false);
                }
                return;
            }
            // Guards against a second native session on the same provider; only destroy clears
            // "ad_init".
            if (this.sentEvents.contains("ad_init")) {
                VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "OMSDKApiProvider om native has already init");
                if (callback != null) {
                    callback.onResult(false);
                }
                return;
            }
            // Recorded before the session is built, so a failure below still blocks a retry until
            // destroy runs.
            this.sentEvents.add("ad_init");
            if (!Omid.isActive()) {
                Omid.activate(context);
                Omid.updateLastActivity();
            }
            // The session is built by OmsdkUtils from the verification list; a null result leaves
            // adEvents untouched and later makes start return without a callback.
            this.adSession = OmsdkUtils.createNativeAdSession(context, omv);
            AdEvents adEvents = null;
            // AdEvents is created now, before start calls adSession.start(), which keeps the
            // ordering OMID expects for event objects.
            if (this.adSession != null) {
                try {
                    adEvents = AdEvents.createAdEvents(this.adSession);
                } catch (Exception e) {
                    VallaniaLog.log(
                            VallaniaLog.AdLogEvent.CUSTOM_WITH_THROWABLE,
                            "OmsdkUtils createAdEvents failed",
                            e
                    );
                }
                this.adEvents = adEvents;
            }
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "OMSDKApiProvider OMSDK native monitor created successfully");
            if (callback != null) {
                callback.onResult(true);
            }
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM_WITH_THROWABLE, "OMSDKApiProvider create OMSdk native Monitor failed", e);
            if (callback != null) {
                callback.onResult(false);
            }
        }
    }
    
    /**
     * Reports true even before start, when no buffer-finish reaches OMID.
     */
    public final void onBufferingEnd(ApiResultCallback callback) {
        try {
            if (this.mediaEvents != null) {
                VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "OMSDKApiProvider onOMSdkBuffEnd");
                this.mediaEvents.bufferFinish();
            }
            if (callback != null) {
                callback.onResult(true);
            }
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM_WITH_THROWABLE, "OMSDKApiProvider bufferingEnd failed", e);
            if (callback != null) {
                callback.onResult(false);
            }
        }
    }
    
    /**
     * Starts measurement for a session that createNativeMonitor or startHtml has already built. It
     * creates media events, starts the session, sends load and impression and registers friendly
     * obstructions, once per session.
     */
    public final void start(Object param, FlowContext contextProvider, ApiResultCallback callback) {
        try {
            if (this.destroyed) return;
            // Both early returns skip the callback entirely, so a caller waiting on it gets no
            // result in these two cases.
            if (this.adSession == null) return;
            
            // A param that is not a View keeps the previously stored adView, such as the WebView
            // set by startHtml.
            if (param instanceof View) {
                this.adView = (View) param;
            }
            
            // The key is added before any OMID call, so a start that throws part-way cannot be
            // repeated until destroy.
            if (this.sentEvents.contains("ad_start")) {
                VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "OMSDKApiProvider event had send,ad_start");
                if (callback != null) {
                    callback.onResult(false);
                }
                return;
            }
            
            this.sentEvents.add("ad_start");
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "OMSDKApiProvider onOMSdkStart");
            MediaEvents mediaEvents = null;
            
            try {
                // MediaEvents must be created before adSession.start() below, because OMID refuses
                // to create it for a session that has already started. A failure leaves
                // mediaEvents null, and every playback method then becomes a no-op.
                mediaEvents = MediaEvents.createMediaEvents(this.adSession);
            } catch (Exception e) {
                VallaniaLog.log(
                        VallaniaLog.AdLogEvent.CUSTOM_WITH_THROWABLE,
                        "OmsdkUtils createMediaEvents failed",
                        e
                );
            }
            
            this.mediaEvents = mediaEvents;
            // The view is registered before the session starts so measurement begins against it;
            // with no view, the session starts unregistered.
            if (this.adView != null) {
                this.adSession.registerAdView(this.adView);
            }
            this.adSession.start();
            if (this.adEvents != null) {
                // Native video sessions describe their media through VastProperties, while HTML
                // sessions use the plain loaded signal.
                if (this.nativeAd) {
                    VastProperties vastProperties = null;
                    try {
                        // For example, countdown 5 yields skippable media with skip offset 5.0. A
                        // countdown of 0 or less yields non-skippable media, and both variants are
                        // autoplay and standalone.
                        if (this.countdown > 0) {
                            float skipOffset = (float) this.countdown;
                            vastProperties = VastProperties.createVastPropertiesForSkippableMedia(skipOffset, true, Position.STANDALONE);
                        } else {
                            vastProperties = VastProperties.createVastPropertiesForNonSkippableMedia(true, Position.STANDALONE);
                        }
                    } catch (Exception e) {
                        VallaniaLog.log(
                                VallaniaLog.AdLogEvent.CUSTOM_WITH_THROWABLE,
                                "OmsdkUtils createVastProperties failed",
                                e
                        );
                    }
                    // If building the properties threw, null is passed here, and an exception from
                    // OMID is then handled by the outer catch.
                    this.adEvents.loaded(vastProperties);
                } else {
                    this.adEvents.loaded();
                }
                // Load is signalled before impression; both are skipped when adEvents could not be
                // created.
                this.adEvents.impressionOccurred();
                VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "OMSDKApiProvider onOMSdk load");
                VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "OMSDKApiProvider onOMSdk impression");
            }
            // Runs after the session has started. A failure there is logged inside
            // addFriendlyObstructions and does not change the true result.
            addFriendlyObstructions(contextProvider);
            if (callback != null) {
                callback.onResult(true);
            }
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM_WITH_THROWABLE, "OMSDKApiProvider start failed", e);
            if (callback != null) {
                callback.onResult(false);
            }
        }
    }
    
    /**
     * Sends a click interaction only through media events, so before start, or for a session
     * without them, nothing is sent but true is still reported.
     */
    public final void onAdClick(ApiResultCallback callback) {
        try {
            if (this.mediaEvents != null) {
                VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "OMSDKApiProvider onOMSdkClick");
                this.mediaEvents.adUserInteraction(InteractionType.CLICK);
            }
            if (callback != null) {
                callback.onResult(true);
            }
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM_WITH_THROWABLE, "OMSDKApiProvider onOMSdk adClick failed", e);
            if (callback != null) {
                callback.onResult(false);
            }
        }
    }
    
    /**
     * Turns a progress value into OMID media events, firing each checkpoint once per session
     * through sentEvents. Failures are only logged, so the caller's callback still reports true.
     */
    public final void handleProgressEvent(int videoCurrentProgress, float videoTotalDuration, float videoVolume) {
        try {
            // Only the exact values 0, 25, 50, 75 and 99 act; for example, reports of 0, 12, 25,
            // 25 send start and first quartile once each, ignore 12 and log the repeated 25.
            switch (videoCurrentProgress) {
                case 0:
                    if (!this.sentEvents.contains("ad_video_start")) {
                        this.sentEvents.add("ad_video_start");
                        VallaniaLog.log(
                                VallaniaLog.AdLogEvent.CUSTOM,
                                "OMSDKApiProvider onOMSdk video start totalDuration=" + videoTotalDuration + " volume=" + videoVolume
                        );
                        // Start carries the duration and volume from the snapshot; the quartile
                        // events that follow carry no data.
                        this.mediaEvents.start(videoTotalDuration, videoVolume);
                    } else {
                        VallaniaLog.log(
                                VallaniaLog.AdLogEvent.CUSTOM,
                                "OMSDKApiProvider event had send,ad_video_start"
                        );
                    }
                    break;
                case 25:
                    if (!this.sentEvents.contains("ad_video_first_quartile")) {
                        this.sentEvents.add("ad_video_first_quartile");
                        VallaniaLog.log(
                                VallaniaLog.AdLogEvent.CUSTOM,
                                "OMSDKApiProvider onOMSdk video progress firstQuartile"
                        );
                        this.mediaEvents.firstQuartile();
                    } else {
                        VallaniaLog.log(
                                VallaniaLog.AdLogEvent.CUSTOM,
                                "OMSDKApiProvider event had send,ad_video_first_quartile"
                        );
                    }
                    break;
                case 50:
                    if (!this.sentEvents.contains("ad_video_mid_point")) {
                        this.sentEvents.add("ad_video_mid_point");
                        VallaniaLog.log(
                                VallaniaLog.AdLogEvent.CUSTOM,
                                "OMSDKApiProvider onOMSdk video progress midpoint"
                        );
                        this.mediaEvents.midpoint();
                    } else {
                        VallaniaLog.log(
                                VallaniaLog.AdLogEvent.CUSTOM,
                                "OMSDKApiProvider event had send,ad_video_mid_point"
                        );
                    }
                    break;
                case 75:
                    if (!this.sentEvents.contains("ad_video_third_quartile")) {
                        this.sentEvents.add("ad_video_third_quartile");
                        VallaniaLog.log(
                                VallaniaLog.AdLogEvent.CUSTOM,
                                "OMSDKApiProvider onOMSdk video progress thirdQuartile"
                        );
                        this.mediaEvents.thirdQuartile();
                    } else {
                        VallaniaLog.log(
                                VallaniaLog.AdLogEvent.CUSTOM,
                                "OMSDKApiProvider event had send,ad_video_third_quartile"
                        );
                    }
                    break;
                // Completion is keyed to 99, not 100, so a report of 100 alone sends nothing.
                case 99:
                    if (!this.sentEvents.contains("ad_video_complete")) {
                        this.sentEvents.add("ad_video_complete");
                        VallaniaLog.log(
                                VallaniaLog.AdLogEvent.CUSTOM,
                                "OMSDKApiProvider onOMSdk video progress complete"
                        );
                        this.mediaEvents.complete();
                    } else {
                        VallaniaLog.log(
                                VallaniaLog.AdLogEvent.CUSTOM,
                                "OMSDKApiProvider event had send,ad_video_complete"
                        );
                    }
                    break;
            }
        } catch (Exception e) {
            VallaniaLog.log(
                    VallaniaLog.AdLogEvent.CUSTOM,
                    "    >> [OMSDKApiProvider] handleProgressEvent failed: " + e
            );
        }
    }
    
    /**
     * Tears down the session and resets the provider so init can build a fresh one. It nulls the
     * session and event objects but keeps adView, nativeAd and countdown.
     */
    public final void destroy(FlowContext contextProvider, ApiResultCallback callback) {
        try {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "OMSDKApiProvider onOMSdkDestroy");
            // Obstructions are removed before finish, and both are skipped when no session was
            // ever created.
            if (this.adSession != null) {
                this.adSession.removeAllFriendlyObstructions();
                this.adSession.finish();
            }
            // Clearing the keys lets every one-shot signal, including "ad_init" and "ad_start",
            // fire again after a new init.
            if (this.sentEvents != null) {
                this.sentEvents.clear();
            }
            // Set before nulling the fields; start and startHtml check it first and return without
            // a callback until init clears it.
            this.destroyed = true;
            this.adSession = null;
            this.adEvents = null;
            this.mediaEvents = null;
            // Drops any obstruction views that start never consumed, so they cannot leak into the
            // next session.
            if (contextProvider != null) {
                contextProvider.remove("ctaView");
                contextProvider.remove("closeView");
                contextProvider.remove("volumeView");
            }
            if (callback != null) {
                callback.onResult(true);
            }
        } catch (Exception e) {
            VallaniaLog.log(
                    VallaniaLog.AdLogEvent.CUSTOM_WITH_THROWABLE,
                    "OMSDKApiProvider destroy failed",
                    e
            );
            if (callback != null) {
                callback.onResult(false);
            }
        }
    }
    
    /**
     * Takes up to three overlay views that other code placed in the FlowContext and declares them
     * to OMID as friendly obstructions. A null context or a non-View value throws and is only
     * logged.
     */
    public final void addFriendlyObstructions(FlowContext contextProvider) {
        try {
            View ctaView = (View) contextProvider.get("ctaView");
            View closeView = (View) contextProvider.get("closeView");
            View volumeView = (View) contextProvider.get("volumeView");
            // Entries are removed as soon as they are read, so each registered view is consumed by
            // one start and not re-added later.
            contextProvider.remove("ctaView");
            contextProvider.remove("closeView");
            contextProvider.remove("volumeView");
            // Only the close view gets the CLOSE_AD purpose and a description. The volume and
            // call-to-action views are registered as OTHER with no description, and each absent
            // view is skipped.
            if (closeView != null) {
                OmsdkUtils.addFriendlyObstruction(
                        this.adSession,
                        closeView,
                        FriendlyObstructionPurpose.CLOSE_AD,
                        "close button for the ad"
                );
                VallaniaLog.log(
                        VallaniaLog.AdLogEvent.CUSTOM,
                        "OMSDKApiProvider addFriendlyObstructions closeView"
                );
            }
            if (volumeView != null) {
                OmsdkUtils.addFriendlyObstruction(
                        this.adSession,
                        volumeView,
                        FriendlyObstructionPurpose.OTHER,
                        null
                );
                VallaniaLog.log(
                        VallaniaLog.AdLogEvent.CUSTOM,
                        "OMSDKApiProvider addFriendlyObstructions volumeView"
                );
            }
            if (ctaView != null) {
                OmsdkUtils.addFriendlyObstruction(
                        this.adSession,
                        ctaView,
                        FriendlyObstructionPurpose.OTHER,
                        null
                );
                VallaniaLog.log(
                        VallaniaLog.AdLogEvent.CUSTOM,
                        "OMSDKApiProvider addFriendlyObstructions ctaView"
                );
            }
        } catch (Exception e) {
            VallaniaLog.log(
                    VallaniaLog.AdLogEvent.CUSTOM_WITH_THROWABLE,
                    "OMSDKApiProvider addFriendlyObstructions failed",
                    e
            );
        }
    }
    
}
