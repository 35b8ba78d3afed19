/*
 * Drives one video ad from setup to close. The constructor wires this presenter as click listener
 * on a banner container's child views and stores the close and CTA views in the flow context.
 * startPlay then takes one of two paths: banner video goes straight to first-frame handling, and
 * other formats first read mute, countdown and reward settings. Both paths end in a prepare_player
 * event that carries listener objects holding this presenter. The handle* methods update the
 * shared timing and reward fields, send tracking events and forward video_event components to the
 * callback. Closing cancels everything pending on the main handler and releases the player.
 */
package com.vallania.sdk.flow.components.video;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;

import com.vallania.sdk.ResourceIds;
import com.vallania.sdk.base.common.AdFormat;
import com.vallania.sdk.base.common.download.FileCache;
import com.vallania.sdk.base.common.download.model.MediaFileInfo;
import com.vallania.sdk.base.common.logging.VallaniaLog;
import com.vallania.sdk.base.common.setting.AdTypeSettings;
import com.vallania.sdk.base.common.setting.AdTypeSettingsHolder;
import com.vallania.sdk.base.common.setting.AdUnitSettingManager;
import com.vallania.sdk.base.common.setting.AdUnitSettingsHolder;
import com.vallania.sdk.base.common.video.view.VideoPlayerView2;
import com.vallania.sdk.base.network.AdResponse;
import com.vallania.sdk.base.network.bean.Icon;
import com.vallania.sdk.base.network.bean.VideoEventType;
import com.vallania.sdk.flow.AdEventListener;
import com.vallania.sdk.flow.api.TrackingApiProvider;
import com.vallania.sdk.flow.api.ViewControlApiProvider;
import com.vallania.sdk.flow.components.helper.BannerCloseHelper;
import com.vallania.sdk.flow.context.FlowContext;
import com.vallania.sdk.flow.executor.ComponentCallback;
import com.vallania.sdk.flow.model.ComponentError;
import com.vallania.sdk.flow.model.ComponentEvent;
import com.vallania.sdk.mobileads.adflow.AdModel;
import com.vallania.sdk.track.TrackEventData;
import com.vallania.sdk.track.TrackManager;
import com.vallania.sdk.utils.ActivityUtils;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * VideoPlayPresenter is responsible for managing the video player functionality, handling video events, and managing countdown timers for close and reward actions.
 * It implements View.OnClickListener to handle user interaction events.
 */
public final class VideoPlayPresenter implements View.OnClickListener, ViewControlApiProvider.ViewControlClickListener {
    /**
     * The container is treated as a BannerVideoContainer wherever its views are needed. When it is
     * null, click wiring, first-frame reporting and the containerView player parameter are
     * skipped.
     */
    public final AdContainer containerHolder; // Container holding the video view
    /**
     * Supplies the event listener and a key-value store. This class writes "closeView", "ctaView"
     * and "reward_available" into it and reads "loadStartTime" and "default_ad_model" from it.
     */
    public final FlowContext adContext; // Context of the ad
    public final AdResponse adResponse; // Ad response data
    /**
     * Receives every ComponentEvent this class builds. Its finish() is called both when the video
     * completes and when the close flow runs.
     */
    public final ComponentCallback eventExecutor; // Executor for handling events
    /**
     * Passed unchanged as the "config" parameter of every emitted event.
     */
    public final JSONObject adConfig; // Configuration for the ad

    /**
     * Bound to the main looper and also handed to BannerCloseHelper. handleCloseClick removes all
     * of its pending callbacks and messages.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper()); // Handler for managing UI thread events
    /**
     * When null, a close is not reported as a skip, and the duration on first start is taken as 0
     * ms.
     */
    public VideoPlayerView2 videoView; // Video player view
    /**
     * Starts from the response's video duration in loadVideoConfig. On the first unpaused resume
     * it is replaced by the player duration rounded up to whole seconds, if the two differ.
     */
    public int durationSeconds; // Duration of the video in seconds
    /**
     * Tells handleVideoResume whether this is a resume after a pause or a first start.
     */
    public boolean paused = false; // Flag indicating if the video is paused
    /**
     * elapsedRealtime in ms, set on pause. Subtracted from resumeTime to get pause_duration.
     */
    public long pauseTime; // Time when the video was paused
    /**
     * elapsedRealtime in ms, set at the start of each resume. handleVideoRelease measures
     * video_duration from this value.
     */
    public long resumeTime; // Time when the video was resumed
    /**
     * Defaults to muted. Only loadVideoConfig can unmute, so the banner path always asks for a
     * muted player.
     */
    public boolean muted = true; // Flag indicating if the video is muted
    /**
     * Default 1, replaced by the response value in startPlay. Only a value of 0 makes
     * handleFirstFrame emit first_frame.
     */
    public int impStandard = 1; // Impression standard value

    // Countdown logic
    public CloseCountdownRunnable progressTask; // Task for countdown
    /**
     * Taken from adResponse.getCountdown() in loadVideoConfig and left at 0 on the banner path.
     */
    public int countdown; // Countdown before closing the ad
    /**
     * Seconds needed for the reward. It is clamped to durationSeconds when the reward time is
     * zero, negative or longer than the video.
     */
    public int rewardDuration; // Reward duration from the ad

    public int sequence; // Sequence for video events

    // Reward logic
    public boolean rewardAvailable; // Flag indicating if reward is available
    /**
     * Guards trackReward so the reward event is attempted only once per presenter.
     */
    public boolean rewardTracked; // Flag indicating if reward is tracked
    public RewardCountdownRunnable rewardTask; // Task for tracking reward

    // Progress logic
    public long watchDuration; // Duration for which the video was watched
    public float completionRate; // Completion rate of the video
    /**
     * Reported as actual_video_duration in the completion progress event.
     */
    public long videoLength; // Length of the video
    /**
     * Constructor for VideoPlayPresenter.
     *
     * @param containerHolder                The container holding the video view.
     * @param adContext                      The context of the ad.
     * @param adResponse                     The ad response data.
     * @param eventExecutor                  The executor for handling events.
     * @param adConfig                       The configuration for the ad.
     */
    public VideoPlayPresenter(AdContainer containerHolder,
                       FlowContext adContext,
                       AdResponse adResponse,
                       ComponentCallback eventExecutor,
                       JSONObject adConfig) {
        // Fields are assigned before any wiring, so click handlers registered below already see
        // the full state.
        this.containerHolder = containerHolder;
        this.adContext = adContext;
        this.adResponse = adResponse;
        this.eventExecutor = eventExecutor;
        this.adConfig = adConfig;

        // Only a BannerVideoContainer with a non-null rootView gets click wiring. Any exception is
        // logged so construction still completes.
        if (containerHolder != null) {
            try {
                if(containerHolder instanceof BannerVideoContainer){
                    View rootView = ((BannerVideoContainer)containerHolder).rootView;
                    if (rootView != null) {
                        this.registerControlView(rootView);
                    }
                }
            } catch (Exception e) {
                VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "    >> [TemplatePlayComponent] registerControlView Failed: " + e);
            }
        }

        // For banner video responses the container's close button and card view are published to
        // the context under "closeView" and "ctaView".
        if (adResponse != null && containerHolder != null && adContext != null && adResponse.isBannerVideoAdType()) {
            adContext.put("closeView", ((BannerVideoContainer)containerHolder).closeButton);
            adContext.put("ctaView", ((BannerVideoContainer)containerHolder).cardView);
        }
    }

    /**
     * Starts playing the video.
     */
    public final void startPlay() {
        // With no context the call does nothing. Exceptions are logged and then rethrown, so the
        // caller still sees the failure.
        try {
            if (adContext == null) {return;}
            AdEventListener adEventListener = adContext.eventListener;
            if (adResponse != null) {
                // The view_visible event is sent before the format branch, so both paths record
                // it.
                this.trackVisibleMetrics();
                // impStandard must be read before handleFirstFrame, which branches on it.
                impStandard = adResponse.getImpStandard();
                if (adResponse.isBannerVideoAdType()) {
                    // The banner path skips loadVideoConfig, so countdown and reward tasks stay
                    // null and the countdown fields stay 0.
                    this.handleFirstFrame();
                } else {
                    loadVideoConfig();
                }
            } else {
                if (adEventListener != null) {
                    // A missing response is reported to the listener as onShowError with code
                    // 30106 instead of starting playback.
                    adEventListener.notifyEvent("onShowError", ComponentError.createCustomMsg(30106, "adResponse is null"));
                }
            }
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM_WITH_THROWABLE, "Failed to start play", e);
            throw e;
        }
    }

    /**
     * When impStandard is 0, first_frame is emitted and the impression standard is tracked before
     * the player is even prepared. It then prepares the player and applies the close configuration
     * using the shared main handler.
     */
    public final void handleFirstFrame(){
        if (impStandard == 0 && eventExecutor != null) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "    >> [VideoPlayPresenter] callback by onFirstFrame!");
            ComponentCallback eventExecutor = this.eventExecutor;
            ComponentEvent componentEvent = new ComponentEvent();
            componentEvent.name = "first_frame";
            componentEvent.params.put("config", this.adConfig);
            eventExecutor.execute(componentEvent);
            this.trackImpStandard(impStandard);
        }
        this.initVideoPlayer();
        BannerCloseHelper.applyCloseConfig(adContext,containerHolder,mainHandler);
    }

    /**
     * Loads the video configuration.
     */
    public final void loadVideoConfig() {
        // The strategy defaults to 0. Any failure to read it, including unboxing a null value,
        // also falls back to 0.
        int videoPlayStrategy = 0;
        try {
            if (adContext != null) {
                videoPlayStrategy = (Integer) adContext.getVideoPlayStrategy();
            }
        } catch (Exception e) {
            videoPlayStrategy = 0;
        }
        // Only a strategy of 1 starts playback with sound; every other value keeps the player
        // muted.
        this.muted = videoPlayStrategy != 1;
        if (adResponse != null) {
            this.countdown = adResponse.getCountdown();
            this.rewardDuration = adResponse.getRewardTime();
            this.durationSeconds = adResponse.getVideoDuration();
            // Example: a reward ad with reward time 0 or 45 on a 30 s video gets rewardDuration
            // 30, while reward time 15 keeps 15.
            if (adResponse.isRewardAdType()
                    && (adResponse.getRewardTime() <= 0
                    || adResponse.getRewardTime() > durationSeconds)) {
                this.rewardDuration = durationSeconds;
            }
        }
        // Initialize tasks
        this.initVideoPlayer();
        progressTask = new CloseCountdownRunnable(this);
        rewardTask = new RewardCountdownRunnable(this);
    }

    /**
     * Initializes the video player.
     */
    public final void initVideoPlayer() {
        // Track view track
        TrackingApiProvider.callApi("trackAdLoad", adContext, null);
        // Failures in ad-choice view tracking are logged so that player preparation below still
        // goes ahead.
        try {
            trackingViewTrack();
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "    >> [VideoPlayPresenter] trackingViewTrack Failed: " + e);
        }
        try {
            // Player parameters for whoever handles prepare_player: the container view, the mute
            // flag and four listeners, each built around this presenter.
            HashMap<String, Object> mapParams = new HashMap<>();
            if(containerHolder != null) {
                mapParams.put("containerView", ((BannerVideoContainer)containerHolder).videoContainer);
            }
            mapParams.put("isMute", muted);
            mapParams.put("progressListener", new PlayProgressListener(this));
            mapParams.put("stateChangeListener", new PlayStateListener(this));
            mapParams.put("errorListener", new PlayErrorListener(this));
            mapParams.put("firstFrameListener", new FirstFrameListener(this));

            // Banner video requests surfaceType 0, and every other case, including a null
            // response, requests 1.
            if(adResponse != null && adResponse.isBannerVideoAdType()){
                mapParams.put("surfaceType",0);
            }else{
                mapParams.put("surfaceType",1);
            }

            // video_prepare is tracked before prepare_player is emitted, so it always comes before
            // any player callback.
            this.trackVideoPrepare(adResponse);
            if (eventExecutor != null) {
                ComponentCallback eventExecutor = this.eventExecutor;
                ComponentEvent componentEvent = new ComponentEvent();
                componentEvent.name = "prepare_player";
                componentEvent.params.put("config", this.adConfig);
                componentEvent.params.put("playerParams", mapParams);
                eventExecutor.execute(componentEvent);
            }
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "    >> [VideoPlayPresenter] initVideoPlayer Failed: " + e);
        }
    }

    /**
     * Emits ad_choice_view_track only when the first icon has a non-empty view-tracking value.
     * Icons after the first are ignored, and an empty array returns early.
     */
    private void trackingViewTrack(){
        if (adResponse != null && adResponse.getVideoResponse() != null && adResponse.getVideoResponse().getIcon() != null) {
            Icon[] icons = adResponse.getVideoResponse().getIcon();
            if (icons == null || icons.length <= 0) {
                return;
            }
            if (icons[0] != null && !TextUtils.isEmpty(icons[0].getViewTracking())) {
                if (eventExecutor != null) {
                    ComponentCallback eventExecutor = this.eventExecutor;
                    ComponentEvent componentEvent = new ComponentEvent();
                    componentEvent.name = "ad_choice_view_track";
                    componentEvent.params.put("config", this.adConfig);
                    eventExecutor.execute(componentEvent);
                }
            }
        }
    }

    //region Handle Click Event
    /**
     * Handles click events on various views.
     *
     * @param view The view that was clicked.
     */
    @Override
    public final void onClick(View view) {
        // Dispatches on the clicked view's ID. Any exception is logged rather than thrown back
        // into the UI click.
        try {
            final int id = view.getId();
            // The first close tap does not close anything: it tracks banner_first_close and
            // reveals the close-reason view.
            if (id == ResourceIds.id.banner_close) {
                try {
                    TrackEventData trackEventData = new TrackEventData(adResponse, adContext, "banner_first_close");
                    TrackManager.getInstance().track(trackEventData);
                } catch (Exception e1) {
                    VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                            "    >> [BannerVideoComponent] trackBannerContainerCreateSuccess Failed: " + e1);
                }
                if (containerHolder != null) {
                    View closeReasonView = ((BannerVideoContainer) containerHolder).closeReasonView;
                    if (closeReasonView != null) {
                        closeReasonView.setVisibility(View.VISIBLE);
                    }
                }
            } else if (id == ResourceIds.id.tv_close_not_interested) {
                if (containerHolder != null) {
                    BannerVideoContainer bannerContainer = (BannerVideoContainer) containerHolder;
                    try {
                        bannerContainer.showCloseView();
                        FlowContext containerContext = bannerContainer.adContext;
                        if (containerContext != null) {
                            AdEventListener adEventListener = containerContext.eventListener;
                            if (adEventListener != null) {
                                adEventListener.notifyEvent("onAdClose", null);
                            }
                        }
                    } catch (Exception e1) {
                        VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                                "    >> [BannerVideoContainer] onCloseBanner Failed: " + e1);
                    }
                }
                this.handleCloseClick();
            } else if (id == ResourceIds.id.banner_card_view) {
                this.handleAdClick();
                this.trackClick("template_click");
                ActivityUtils.onAdClick(adContext);
            }else if (id == ResourceIds.id.banner_video_container) {
               // A tap on the video area counts as an ad click and also tracks click_player.
               this.handleVideoClick();
            }else if(id == ResourceIds.id.banner_right_top_logo){
                // The top-right logo sends its choice-click event without a click callback, unlike
                // template clicks.
                this.trackClick("maticoo_choice_click");
            }else if (id == ResourceIds.id.rela_main) {
                this.handleAdClick();
                this.trackClick("template_click");
                ActivityUtils.onAdClick(adContext);
            } else if (id == ResourceIds.id.banner_cta_button) {
                this.handleAdClick();
                this.trackClick("template_click");
                ActivityUtils.onAdClick(adContext);
            } else if (id == ResourceIds.id.banner_advertisers_choices) {
                // The advertisers-choices view emits ad_choice_click through the event callback.
                this.handleAdChoicesClick();
            }
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "    >> [VideoPlayPresenter] onViewClick Failed: " + e);
        }
    }

    /**
     * Empty; click handling for this presenter goes only through onClick.
     */
    @Override
    public final void onViewClick(View view, float x, float y) {}

    /**
     * Sets this presenter as click listener on each listed ID that exists under rootView. Missing
     * views are skipped, so layouts without some controls still work.
     */
    public final void registerControlView(View rootView){
        if (rootView != null) {
            if(rootView.findViewById(ResourceIds.id.banner_right_top_logo) != null){
                rootView.findViewById(ResourceIds.id.banner_right_top_logo).setOnClickListener(this);
            }
            if(rootView.findViewById(ResourceIds.id.banner_advertisers_choices) != null){
                rootView.findViewById(ResourceIds.id.banner_advertisers_choices).setOnClickListener(this);
            }
            if(rootView.findViewById(ResourceIds.id.rela_main) != null){
                rootView.findViewById(ResourceIds.id.rela_main).setOnClickListener(this);
            }
            if(rootView.findViewById(ResourceIds.id.banner_video_container) != null){
                rootView.findViewById(ResourceIds.id.banner_video_container).setOnClickListener(this);
            }
            if(rootView.findViewById(ResourceIds.id.banner_close) != null){
                rootView.findViewById(ResourceIds.id.banner_close).setOnClickListener(this);
            }
            if(rootView.findViewById(ResourceIds.id.tv_close_not_interested) != null){
                rootView.findViewById(ResourceIds.id.tv_close_not_interested).setOnClickListener(this);
            }
            if(rootView.findViewById(ResourceIds.id.banner_card_view) != null){
                rootView.findViewById(ResourceIds.id.banner_card_view).setOnClickListener(this);
            }
            if(rootView.findViewById(ResourceIds.id.banner_cta_button) != null){
                rootView.findViewById(ResourceIds.id.banner_cta_button).setOnClickListener(this);
            }
            if (rootView.findViewById(ResourceIds.id.banner_ad_choices) != null) {
                rootView.findViewById(ResourceIds.id.banner_ad_choices).setOnClickListener(this);
            }
        }
    }

    /**
     * Handles the close button click event.
     */
    public final void handleCloseClick() {
        // The order matters: skip reporting first, then close metrics (which call finish), then
        // cancelling callbacks, then reward state, and finally the close and release events.
        try {
            // Closing counts as a skip only while a video view exists and has not completed.
            if (this.videoView != null && !this.videoView.completed) {
                ActivityUtils.reportSkip(this.adContext);
            }
            if (this.adResponse != null && this.adResponse.isBannerVideoAdType()) {
                ActivityUtils.handleBannerClose(this.adContext);
            }
            // trackCloseMetrics calls finish() on the callback before the close and release events
            // below are executed.
            this.trackCloseMetrics();
            if (this.progressTask != null) {
                mainHandler.removeCallbacks(progressTask);
            }
            // Drops everything pending on the shared main handler, not just progressTask, so no
            // countdown keeps firing after close.
            mainHandler.removeCallbacksAndMessages(null);
            // For reward ads the earned state is stored in the context. A close before the reward
            // is earned also sends adSkip.
            if (this.adContext != null && this.adResponse != null && this.adResponse.isRewardAdType()) {
                // Set reward state to context
                adContext.put("reward_available", rewardAvailable);

                if (!rewardAvailable) {
                    AdEventListener adEventListener = adContext.eventListener;
                    if (adEventListener != null) {
                        adEventListener.notifyEvent("adSkip", null);
                    }
                }
            }
            // The close video_event is sent before release_player, so handlers see the close while
            // the player still exists.
            if (this.eventExecutor != null) {
                ComponentCallback eventExecutor = this.eventExecutor;
                ComponentEvent componentEvent = new ComponentEvent();
                componentEvent.name = "video_event";
                componentEvent.params.put("config", this.adConfig);
                componentEvent.params.put("video_event", VideoEventType.close);
                eventExecutor.execute(componentEvent);

                eventExecutor = this.eventExecutor;
                componentEvent = new ComponentEvent();
                componentEvent.name = "release_player";
                componentEvent.params.put("config", this.adConfig);
                eventExecutor.execute(componentEvent);
            }
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "    >> [VideoPlayPresenter] handleCloseClick Failed: " + e);
        }
    }

    /**
     * handleAdClick runs first, then click_player is tracked. x and y are reported as 0 because
     * this path has no touch coordinates.
     */
    public final void handleVideoClick(){
        this.handleAdClick();
        TrackEventData trackEvent = new TrackEventData(this.adContext, "click_player");
        Float f1 = 0f;
        TrackManager.getInstance().track(trackEvent
                .putData("x", f1).putData("y", f1));
        this.trackClick("template_click");
        ActivityUtils.onAdClick(this.adContext);
    }

    //endregion

    //region Handle Play Event

    /**
     * Handles the resumption of the video.
     */
    public final void handleVideoResume() {
        // resumeTime is stamped first because both pause_duration here and video_duration in
        // handleVideoRelease depend on it.
        this.resumeTime = SystemClock.elapsedRealtime();
        // First-frame reporting runs on every resume, using the root view for banner video and the
        // video container otherwise.
        if (containerHolder != null) {
            if (adResponse != null && adResponse.isBannerVideoAdType()) {
                ActivityUtils.reportFirstFrame(adContext,((BannerVideoContainer)containerHolder).rootView);
            } else {
                ActivityUtils.reportFirstFrame(adContext,((BannerVideoContainer)containerHolder).videoContainer);
            }
        }

        // A first start corrects durationSeconds to the real length. Example: 29400 ms gives
        // ceil(29.4) = 30 s. With reward time 0 or over 30, rewardDuration also becomes 30.
        if (!paused) {
            long totalDuration = (videoView != null) ? videoView.getDuration() : 0;
            int currentDurationSeconds = (int) Math.ceil(totalDuration / 1000.0);

            if (currentDurationSeconds != durationSeconds) {
                durationSeconds = currentDurationSeconds;
                // Unlike loadVideoConfig, this clamp does not check for a reward ad type.
                if (adResponse != null && (adResponse.getRewardTime() <= 0 || adResponse.getRewardTime() > durationSeconds)) {
                    rewardDuration = durationSeconds;
                }
            }

            // Track video start
            TrackEventData trackEventData = new TrackEventData(this.adContext, "video_start")
                    .putExtra("actual_video_duration", totalDuration)
                    .putData("is_muted", muted);
            // Orientation defaults to 1 when there is no response.
            int orientation = (adResponse == null) ? 1 : adResponse.getOrt();
            TrackManager.getInstance().track(trackEventData.putExtra("orientation", orientation));
        }

        // Because the block above runs only when not paused and this block clears the flag, one
        // call records either video_start or video_resume, never both.
        if (paused) {
            this.paused = false;
            // Track video resume
            TrackEventData trackEventData = new TrackEventData(this.adContext, "video_resume");
            // Example: paused at 10000 ms and resumed at 13500 ms gives pause_duration 3500.
            TrackManager.getInstance().track(trackEventData.putExtra("watch_duration", this.watchDuration)
                    .putExtra("pause_duration", (this.resumeTime - this.pauseTime)));
            ActivityUtils.reportPauseState(adContext, false);
            if (this.eventExecutor != null) {
                ComponentCallback eventExecutor = this.eventExecutor;
                ComponentEvent componentEvent = new ComponentEvent();
                componentEvent.name = "video_event";
                componentEvent.params.put("config", this.adConfig);
                componentEvent.params.put("video_event", VideoEventType.resume);
                eventExecutor.execute(componentEvent);
            }
        }

        // Run tasks
        if (this.progressTask != null) {
            this.progressTask.run();
        }

        if (adResponse != null && adResponse.isRewardAdType() && rewardTask != null) {
            rewardTask.run();
        }

        // Start video event
        if (this.eventExecutor != null) {
            ComponentCallback eventExecutor = this.eventExecutor;
            ComponentEvent componentEvent2 = new ComponentEvent();
            componentEvent2.name = "video_event";
            componentEvent2.params.put("config", this.adConfig);
            componentEvent2.params.put("video_event", VideoEventType.start);
            eventExecutor.execute(componentEvent2);
        }
    }

    /**
     * Handles the completion of the video.
     */
    public final void handleVideoComplete() {
        // For reward ads, completion grants the reward: the flag and context are set, adReward is
        // notified, and then the reward is tracked once.
        if (adResponse != null && adResponse.isRewardAdType()) {
            rewardAvailable = true;
            if (adContext != null) {
                adContext.put("reward_available", true);
                AdEventListener adEventListener = adContext.eventListener;
                if (adEventListener != null) {
                    adEventListener.notifyEvent("adReward", null);
                }
            }
            trackReward();
        }
        // Track video progress
        TrackManager.getInstance().track(new TrackEventData(this.adContext, "video_progress")
                .putData("progress", 100)
                .putExtra("actual_video_duration", videoLength)
                .putExtra("watch_duration", this.watchDuration));

        // reward_available is written for every ad type here, which is false for non-reward ads
        // unless set earlier.
        if(this.adContext != null){
            this.adContext.put("reward_available", rewardAvailable);
            AdEventListener adEventListener = this.adContext.eventListener;
            if (adEventListener != null) {
                adEventListener.notifyEvent("onVideoComplete", null);
            }
        }

        // The complete event is executed before finish() so the callback still handles it.
        if (this.eventExecutor != null) {
            ComponentCallback eventExecutor = this.eventExecutor;
            ComponentEvent componentEvent = new ComponentEvent();
            componentEvent.name = "video_event";
            componentEvent.params.put("config", this.adConfig);
            componentEvent.params.put("video_event", VideoEventType.complete);
            eventExecutor.execute(componentEvent);
            this.eventExecutor.finish();
        }
    }

    /**
     * Handles the pause of the video.
     */
    public final void handleVideoPause() {
        // pauseTime and the paused flag are set first so the next handleVideoResume takes the
        // resume branch.
        this.pauseTime = SystemClock.elapsedRealtime();
        this.paused = true;
        // Track video pause
        TrackEventData trackEventData = new TrackEventData(this.adContext, "video_pause");
        TrackManager.getInstance().track(trackEventData.putExtra("watch_duration", this.watchDuration));
        if (this.eventExecutor != null) {
            ComponentCallback eventExecutor = this.eventExecutor;
            ComponentEvent componentEvent = new ComponentEvent();
            componentEvent.name = "video_event";
            componentEvent.params.put("config", this.adConfig);
            componentEvent.params.put("video_event", VideoEventType.pause);
            eventExecutor.execute(componentEvent);
        }

        // The pause state is reported only while a video view exists and has not completed.
        if (this.videoView != null && !this.videoView.completed) {
            ActivityUtils.reportPauseState(adContext, true);
        }
    }

    /**
     * Handles the release of the video player.
     */
    public final void handleVideoRelease() {
        // Releases the player, then tracks the wall-clock disappear time and the ms since the last
        // resume. Example: resumed at 5000 and released at 20000 gives 15000.
        try {
            if (this.eventExecutor != null) {
                ComponentCallback eventExecutor = this.eventExecutor;
                ComponentEvent componentEvent = new ComponentEvent();
                componentEvent.name = "release_player";
                componentEvent.params.put("config", this.adConfig);
                eventExecutor.execute(componentEvent);
            }
            // Track video disappearance time
            TrackManager.getInstance().track(new TrackEventData(this.adContext, "2000146")
                    .putData("video_disappear_time", System.currentTimeMillis())
                    .putData("video_duration", SystemClock.elapsedRealtime() - this.resumeTime));
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "    >> [VideoPlayPresenter] handleVideoRelease Failed: " + e);
        }
    }

    //endregion

    //region Handle Tracking Event
    /**
     * Tracks the visible metrics of the ad.
     */
    public final void trackVisibleMetrics() {
        // duration is SystemClock.elapsedRealtime() minus the context's loadStartTime, or minus 0
        // without a context. If that key is missing, unboxing throws and is logged, and no event
        // is sent.
        try {
            long startTimestamp = (adContext != null) ? (Long) adContext.get("loadStartTime") : 0;
            AdTypeSettings settings = AdTypeSettingsHolder.instance;
            final double visibilityThreshold = settings.getSettings().visibilityThreshold;
            final long visibilityDuration = settings.getSettings().visibilityDuration;

            TrackManager.getInstance().track(new TrackEventData(this.adContext, "view_visible")
                    .putData("duration", SystemClock.elapsedRealtime() - startTimestamp)
                    .putExtra("visibility_threshold", visibilityThreshold)
                    .putExtra("visibility_duration", visibilityDuration));
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "    >> [VideoPlayPresenter] tracVisibleMetrics Failed: " + e);
        }
    }

    /**
 * Tracks the close metrics of the video view.
 */
public final void trackCloseMetrics() {
    // finish() is called before the close event is built, whether or not tracking succeeds.
    try {
        if (this.eventExecutor != null) {
            this.eventExecutor.finish();
        }

        // Track close button click
        TrackEventData trackEventData = new TrackEventData(this.adContext, "close");
        TrackManager.getInstance().track(trackEventData.putData("close_type", "button_click")
                .putData("is_rewarded", rewardAvailable)
                .putExtra("watch_duration", this.watchDuration)
                .putExtra("completion_rate", this.completionRate));
    } catch (Exception e) {
        VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "    >> [VideoPlayPresenter] trackCloseMetrics Failed: " + e);
    }
}

    /**
     * Tracks the video preparation event.
     *
     * @param adResponse The ad response data.
     */
    public final void trackVideoPrepare(final AdResponse adResponse) {
        // A null response sends nothing.
        if (adResponse == null) return;

        try {
            final MediaFileInfo mediaFileInfo = FileCache.getCacheInfo(adResponse.getMediaFile());
            // video_type is empty when the file cache has no info for the media file.
            final String videoType = (mediaFileInfo != null) ? mediaFileInfo.fileType : "";

            TrackManager.getInstance().track(new TrackEventData(this.adContext, "video_prepare")
                    .putData("video_url", adResponse.getMediaFile())
                    .putExtra("video_type", videoType));
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "    >> [VideoPlayPresenter] trackVideoPrepare Failed: " + e);
        }
    }

    /**
     * Tracks the impression standard for the ad.
     *
     * @param impStandard The impression standard value.
     */
    public final void trackImpStandard(int impStandard) {
        // Sends the given value as imp_standard; failures are only logged.
        try {
            TrackManager.getInstance().track(new TrackEventData(this.adContext, "imp_standard")
                    .putExtra("imp_standard", impStandard));
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "    >> [VideoPlayPresenter] trackImpStandard Failed: " + e);
        }
    }

    /**
     * Tracks the reward event for the ad.
     */
    public final void trackReward() {
        // rewardTracked is set before sending, so a failed send is not retried.
        try {
            if (!rewardTracked) {
                rewardTracked = true;

                // Track reward event
                AdModel adModel = (AdModel) this.adContext.get("default_ad_model");
                String adUnitId = adModel.getAdUnitId();
                AdFormat format = AdFormat.fromValue(adModel.adType);

                // With an empty ad unit ID the reward event carries only watch and reward time.
                // Otherwise reward id, name and amount are added from the unit's settings, looked
                // up by format and unit ID.
                if (TextUtils.isEmpty(adUnitId)) {
                    TrackEventData trackEventData = new TrackEventData(this.adContext, "reward");
                    TrackManager.getInstance().track(trackEventData.putExtra("watch_duration", this.watchDuration)
                            .putExtra("reward_time", this.adResponse.getRewardTime()));
                } else {
                    TrackEventData trackEventData = new TrackEventData(this.adContext, "reward")
                            .putExtra("watch_duration", this.watchDuration)
                            .putExtra("reward_time", this.adResponse.getRewardTime());
                    AdUnitSettingManager settingManager = AdUnitSettingsHolder.instance;
                    TrackManager.getInstance().track(trackEventData
                            .putData("reward_id", settingManager.getSetting(format, adUnitId).rewardId)
                            .putData("reward_name", settingManager.getSetting(format, adUnitId).rewardName)
                            .putData("reward_amount", settingManager.getSetting(format, adUnitId).rewardAmount));
                }
            }
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "    >> [VideoPlayPresenter] trackReward Failed: " + e);
        }
    }

    /**
     * With no context it returns before click_start is tracked. Otherwise click_start is sent even
     * if notifying adClick threw.
     */
    public final void handleAdClick() {
        try {
            if (this.adContext == null) {return;}

            AdEventListener adEventListener = adContext.eventListener;
            if (adEventListener != null) {
                adEventListener.notifyEvent("adClick", null);
            }
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "    >> [VideoPlayPresenter] Failed send ad click: " + e);
        }
        TrackManager.getInstance().track(new TrackEventData(this.adContext, "click_start")
                .putData("click_start_time", System.currentTimeMillis()));
    }

    /**
     * The choice-logo click type is sent without a callback; every other type gets a ClickListener
     * built around this presenter. type must be non-null because equals is called on it.
     */
    public final void trackClick(final String type) {
        try {
            if (type.equals("maticoo_choice_click")){
                if (this.eventExecutor != null) {
                    ComponentCallback eventExecutor = this.eventExecutor;
                    ComponentEvent componentEvent = new ComponentEvent();
                    componentEvent.name = type;
                    componentEvent.params.put("config", this.adConfig);
                    eventExecutor.execute(componentEvent);
                }
            }else{
                if (this.eventExecutor != null) {
                    ComponentCallback eventExecutor = this.eventExecutor;
                    ComponentEvent componentEvent = new ComponentEvent();
                    componentEvent.name = type;
                    componentEvent.params.put("config", this.adConfig);
                    componentEvent.callback = new ClickListener(this);
                    eventExecutor.execute(componentEvent);
                }
            }
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "    >> [VideoPlayPresenter] trackingClick Failed: " + e);
        }
    }

    /**
     * Emits ad_choice_click when a callback exists; failures are only logged.
     */
    public final void handleAdChoicesClick(){
        try {
            if (this.eventExecutor != null) {
                ComponentCallback eventExecutor = this.eventExecutor;
                ComponentEvent componentEvent = new ComponentEvent();
                componentEvent.name = "ad_choice_click";
                componentEvent.params.put("config", this.adConfig);
                eventExecutor.execute(componentEvent);
            }
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "    >> [VideoPlayPresenter] handleAdvertisersChoicesClick Failed: " + e);
        }
    }
//endregion
}
