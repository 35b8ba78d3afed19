/*
 * Runs the full-screen video page for interstitial and rewarded ads. execute inflates a portrait
 * or landscape layout into the AdActivity, registers the clickable views with the view-control
 * provider, and fills the CTA card and disclaimer. It then asks the flow executor to prepare a
 * player with four listeners. Those listeners and two main-thread Runnables share mutable fields
 * (paused, muted, rewarded, the countdowns and watch time), which decide when the close button
 * appears, when the reward is granted and which tracking events fire. Close clicks and allowed
 * back presses send release_player through the executor, and onDestroyed releases the player
 * through the VideoPlayer provider.
 */
package com.vallania.sdk.flow.components;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vallania.sdk.ResourceIds;
import com.vallania.sdk.ads.banner.BannerLogFormatter;
import com.vallania.sdk.base.common.AdFormat;
import com.vallania.sdk.base.common.AppContextHolder;
import com.vallania.sdk.base.common.download.FileCache;
import com.vallania.sdk.base.common.download.model.MediaFileInfo;
import com.vallania.sdk.base.common.logging.VallaniaLog;
import com.vallania.sdk.base.common.model.api.ApiTrackingResponse;
import com.vallania.sdk.base.common.model.api.ClickResult;
import com.vallania.sdk.base.common.pop.DisclaimerPopup;
import com.vallania.sdk.base.common.setting.AdUnitSettingManager;
import com.vallania.sdk.base.common.setting.AdUnitSettingsHolder;
import com.vallania.sdk.base.common.video.player.PlayState;
import com.vallania.sdk.base.common.video.view.OnFirstFrameListener;
import com.vallania.sdk.base.common.video.view.OnPlayErrorListener;
import com.vallania.sdk.base.common.video.view.OnPlayProgressListener;
import com.vallania.sdk.base.common.video.view.OnPlayStateChangeListener;
import com.vallania.sdk.base.common.video.view.VideoPlayerView2;
import com.vallania.sdk.base.common.view.DisclaimerView;
import com.vallania.sdk.base.network.AdResponse;
import com.vallania.sdk.base.network.bean.Disclaimer;
import com.vallania.sdk.base.network.bean.VideoEventType;
import com.vallania.sdk.flow.api.ApiCallConfig;
import com.vallania.sdk.flow.api.ApiProvider;
import com.vallania.sdk.flow.api.ApiRegistry;
import com.vallania.sdk.flow.api.ApiResultCallback;
import com.vallania.sdk.flow.api.OMSDKApiProvider;
import com.vallania.sdk.flow.api.TrackingApiProvider;
import com.vallania.sdk.flow.api.VideoPlayerApiProvider;
import com.vallania.sdk.flow.api.ViewControlApiProvider;
import com.vallania.sdk.flow.callback.ImageLoadCallback;
import com.vallania.sdk.flow.config.AdFlowConfig;
import com.vallania.sdk.flow.context.FlowContext;
import com.vallania.sdk.flow.model.ComponentCallback;
import com.vallania.sdk.flow.model.ComponentError;
import com.vallania.sdk.flow.model.ComponentEvent;
import com.vallania.sdk.mobileads.adflow.AdModel;
import com.vallania.sdk.track.TrackEventData;
import com.vallania.sdk.track.TrackManager;
import com.vallania.sdk.utils.ActivityUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * [组件] Template 播放组件
 * <p>
 * 功能：负责 Interstitial / Rewarded 的 UI 渲染、视频播放控制和按钮交互。
 */
@SceneComponent("template_play")
public class TemplatePlayComponent extends BaseViewComponent implements ComponentCallback, ViewControlApiProvider.ViewControlClickListener, AdActivityLifecycleReceiver.Listener {
    public FlowContext adContext;
    public FrameLayout videoContainer;
    public ImageView closeButton;
    public ImageView volumeIcon;
    public JSONObject config;
    public ProgressBar progressBar;
    public VideoPlayerView2 videoView;
    public AdResponse adResponse;
    /**
     * True from a PAUSED state until the next STARTED. While it is set, both countdown Runnables
     * return without rescheduling. STARTED also reads it to tell a resume from the first start.
     */
    public boolean paused = false;
    /**
     * Starts muted; execute derives it from the context's sound mode, and the mute view toggles
     * it. It is passed to the player, to progress reports and to video_start tracking.
     */
    public boolean muted = true;
    /**
     * Set once the close countdown runs out. onBackPressed only closes the ad when this is true,
     * so earlier back presses are swallowed.
     */
    public boolean closeAvailable = false;
    /**
     * elapsedRealtime of the most recent STARTED, resumes included. RELEASE reports the time since
     * this value, and resume tracking subtracts pauseStartTime from it.
     */
    public long playStartTime;
    public com.vallania.sdk.flow.executor.ComponentCallback executor;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public DisclaimerPopup disclaimerPopup;
    /**
     * Read from the context's broadcast_id and handed to the lifecycle receiver when it is
     * created.
     */
    public long broadcastId = -1L;
    public AdActivityLifecycleReceiver lifecycleReceiver;
    public AdActivity activity;

    /**
     * Chooses where first_frame is sent to the executor: 1 sends it from the first-frame listener,
     * 0 from onResumed, and any other value from neither. execute overwrites it from the ad
     * response.
     */
    public int impStandard = 1;

    /**
     * Seconds left on the on-screen video counter. It is seeded from the ad response and replaced
     * by the player's real duration on first start; countdownTask shows it, then decrements it.
     */
    public int countdownSeconds;
    /**
     * Seconds before the close button shows. countdownTask decrements it on every run and shows
     * the button once it drops below zero.
     */
    public int closeButtonCountdown;
    public Runnable countdownTask;
    /**
     * Seconds until the reward is granted. rewardTask shows it, then decrements it, and grants the
     * reward on the run that finds it at exactly zero.
     */
    public int remainingRewardTime;
    public Runnable rewardTask;
    public TextView rewardTimeView;
    /**
     * Last playback position in milliseconds seen by the progress listener, attached to most
     * tracking events as watch_duration.
     */
    public long watchDuration;
    /**
     * Fraction from 0 to 1 of the video played at the last progress callback; it is sent with the
     * close event.
     */
    public float completionRate;
    /**
     * Total duration in milliseconds from the progress listener. It is separate from the
     * seconds-based local of the same name in execute.
     */
    public long videoDuration;
    /**
     * elapsedRealtime at the last PAUSED state, used to compute pause_duration when playback
     * resumes.
     */
    public long pauseStartTime;
    /**
     * Highest quartile (0, 25, 50 or 75) already tracked, so each quartile is reported at most
     * once per play.
     */
    public int lastReportedProgress;
    /**
     * Whether the reward has been granted. The countdown and the COMPLETED case share it, so
     * adReward fires at most once, and close paths copy it into reward_available.
     */
    public boolean rewarded;
    /**
     * Guard inside trackReward so the reward tracking event is sent at most once per component.
     */
    public boolean rewardReported;

    /**
     * Sets up one playback: stores the context, executor and config, binds to the Activity and
     * builds the UI. It then dispatches prepare_player with the listener map and, last, creates
     * the two countdown Runnables that the STARTED handler posts. Any exception is caught: the
     * context gets onShowError with 30106 when the ad response was missing and 30102 otherwise,
     * the Activity is finished, and handleResult reports failure to the executor.
     */
    @Override
    public final void execute(FlowContext adContext, com.vallania.sdk.flow.executor.ComponentCallback executor, JSONObject config) {
        try {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "    >> [TemplatePlayComponent] start");
            // 保存组件配置
            sceneParams = config;
            this.adContext = adContext;
            this.executor = executor;
            this.config = config;

            // 获取 Activity 和广播 id
            if (activity == null) {
                activity = (AdActivity) adContext.get("activity");
            }
            broadcastId = (Long) adContext.get("broadcast_id");
            // 校验, Activity 为空，则走下面的逻辑，抛出异常
            if (activity == null) {
                VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "    >> [TemplatePlayComponent] Missing Activity");
                throw new Exception("AdActivity not found or already destroyed");
            }
            // 绑定 AdActivity 和当前组件
            activity.viewComponent = this;
            // The receiver is created and registered on the application context once per
            // component. It is only unregistered in onDestroyed, so repeated execute calls reuse
            // it.
            if (lifecycleReceiver == null) {
                // 启动运行后，初始化receiver
                lifecycleReceiver = new AdActivityLifecycleReceiver(broadcastId, this);
                // 注册receiver
                lifecycleReceiver.register(lifecycleReceiver, activity.getApplicationContext());
            }

            // 设置静音标记
            int soundValue = 0;
            try {
                soundValue = (Integer) adContext.getSoundMode();
            } catch (Exception ignored) {
            }
            if (soundValue == 0) {
                muted = true;
            } else {
                muted = soundValue != 1;
            }

            // 清空容器并获取AdResponse
            ViewGroup container = activity.contentLayout;
            // Clears any earlier layout so a repeated execute does not stack views in the content
            // layout.
            container.removeAllViews();

            // The ad to show is stored under show_ad. A missing one throws the exact message the
            // catch block compares against to choose 30106.
            adResponse = (AdResponse) adContext.get("show_ad");
            if (adResponse == null) {
                throw new Exception("adResponse is null");
            }
            View view = null;
            // ort 1 locks portrait and 2 locks landscape; any other value falls back to the
            // portrait layout. The same value later picks the disclaimer text color and is sent
            // with video_start.
            int ort = adResponse.getOrt();
            impStandard = adResponse.getImpStandard();
            if (ort == 1) {
                // 1：竖屏
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                view = activity.getLayoutInflater().inflate(ResourceIds.layout.activity_zm_video_vertical, null);
            } else if (ort == 2) {
                // 2：横屏
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                view = activity.getLayoutInflater().inflate(ResourceIds.layout.activity_zm_video_land_scape, null);
            } else {
                // 其他：默认竖屏
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                view = activity.getLayoutInflater().inflate(ResourceIds.layout.activity_zm_video_vertical, null);
            }

            // 进度条
            progressBar = view.findViewById(ResourceIds.id.video_progress);
            TrackingApiProvider.callApi("trackAdLoad", adContext, null);

            container.addView(view);

            // 注册视图
            registerControlViews(view);

            // 免责信息
            initDisclaimer(view);

            // 音量控制
            volumeIcon = view.findViewById(ResourceIds.id.ic_volume);
            // The icon reflects the initial mute state derived above; the mute click later swaps
            // it.
            volumeIcon.setBackgroundResource(muted ? ResourceIds.mipmap.vallania_ic_volume_off : ResourceIds.mipmap.vallania_ic_volume_up);

            // 获取关闭按钮展示倒计时
            int countdownInterval = adResponse.getCountdown();
            // Close countdown in seconds. A value of 0 shows the button on the first countdown
            // run, because the first decrement already gives -1.
            closeButtonCountdown = countdownInterval;

            // 获取奖励倒计时, 仅针对 reward 广告
            int rewardCount = adResponse.getRewardTime();
            // Preliminary value. It is overwritten below for rewarded ads, and possibly again when
            // the player reports its real duration.
            remainingRewardTime = adResponse.getRewardTime();
            rewardTimeView = view.findViewById(ResourceIds.id.tvRewardTime);


            TextView countView = view.findViewById(ResourceIds.id.tv_count);
            // Whole seconds from the ad response. This local shadows the millisecond field of the
            // same name.
            int videoDuration = adResponse.getVideoDuration();// 单位是秒
            countdownSeconds = videoDuration;

            // 展示CTA信息
            assembleCtaArea(adContext, adResponse, view);

            // 针对激励视频，展示信息
            if (adResponse.isRewardAdType()) {
                // 检查视频时间和reward时间，如果rewardTime小于0，或者rewardTime 大于 videoDuration，那么 remaining rewardTime = videoDuration
                if (rewardCount > 0 && rewardCount <= videoDuration) {
                    remainingRewardTime = rewardCount;
                } else {
                    remainingRewardTime = videoDuration;
                }
                // reward 广告没有 倒计时
                if (countView != null) {
                    countView.setVisibility(View.GONE);
                }
                // 展示Reward Time的展示区域
                if (rewardTimeView != null) {
                    rewardTimeView.setVisibility(View.VISIBLE);
                    rewardTimeView.setText("");
                }
            }

            // 准备 player 参数
            Map<String, Object> playerParams = new HashMap<>();
            playerParams.put("containerView", videoContainer);
            playerParams.put("isMute", muted);

            // 设置监听器
            playerParams.put("progressListener", new OnPlayProgressListener() {
                @Override
                public void onPlayProgressChanged(long currentMs, long totalMs) {
                    // Skips callbacks with an unknown or zero total, which would otherwise divide
                    // by zero in the percent calculation.
                    if (totalMs > 0) {
                        try {
                            ActivityUtils.reportProgress(TemplatePlayComponent.this.adContext, (float)currentMs, (float)totalMs, muted);
                            // Percent played, using integer math on milliseconds: 7,600 of 30,000
                            // gives 760,000 / 30,000 = 25.
                            int progress = (int) ((currentMs * 100) / totalMs);
                            watchDuration = currentMs;
                            completionRate = (float) currentMs / totalMs;
                            TemplatePlayComponent.this.videoDuration = totalMs;

                            if (progressBar != null) {
                                progressBar.setProgress(progress);
                            }

                            // 按 25% 取整
                            progress = (progress / 25) * 25;
                            if (progress < 100 && progress > lastReportedProgress) {
                                // send event：video_progress
                                TrackEventData trackEvent = new TrackEventData(TemplatePlayComponent.this.adContext, "video_progress");
                                trackEvent.putData("progress", progress);
                                trackEvent.putExtra("actual_video_duration", totalMs);
                                trackEvent.putExtra("watch_duration", watchDuration);
                                TrackManager.getInstance().track(trackEvent);

                                // video status callback，customer business logic
                                com.vallania.sdk.flow.executor.ComponentCallback flowExecutor = TemplatePlayComponent.this.executor;
                                if (flowExecutor != null) {
                                    int status = progress;
                                    if (status == 25) {
                                        ComponentEvent videoEvent = new ComponentEvent();
                                        videoEvent.name = "video_event";
                                        videoEvent.params.put("config", config);
                                        videoEvent.params.put("video_event", VideoEventType.firstQuartile);
                                        flowExecutor.execute(videoEvent);
                                    } else if (status == 50) {
                                        ComponentEvent videoEvent1 = new ComponentEvent();
                                        videoEvent1.name = "video_event";
                                        videoEvent1.params.put("config", config);
                                        videoEvent1.params.put("video_event", VideoEventType.midpoint);
                                        flowExecutor.execute(videoEvent1);
                                    } else if (status == 75) {
                                        ComponentEvent videoEvent2 = new ComponentEvent();
                                        videoEvent2.name = "video_event";
                                        videoEvent2.params.put("config", config);
                                        videoEvent2.params.put("video_event", VideoEventType.thirdQuartile);
                                        flowExecutor.execute(videoEvent2);
                                    }
                                }
                                // Updated only after a report, so the same quartile never fires
                                // twice and lower quartiles are not reported after a higher one.
                                lastReportedProgress = progress;
                            }
                        } catch (Exception e) {
                            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, BannerLogFormatter.format("    >> [TemplatePlayComponent]  onPlayProgressChanged Failed: ", e));
                        }
                    }
                }
            });
            playerParams.put("stateChangeListener", new OnPlayStateChangeListener() {
                @Override
                public void onStateChanged(VideoPlayerView2 videoView, PlayState state) {
                    try {
                        TemplatePlayComponent.this.videoView = videoView;
                        long currentTime;

                        // Each state becomes tracking events plus, where relevant, a video_event
                        // for the executor. Any exception is logged here, so it never propagates
                        // back into the player callback.
                        switch (state) {
                            case STARTED:
                                // 获取当前启动时间
                                currentTime = SystemClock.elapsedRealtime();
                                // Recorded on every start, resumes included, so RELEASE measures
                                // from the latest start.
                                playStartTime = currentTime;
                                // paused -> started 的情况不能再次触发埋点
                                if (!paused) {
                                    // 获取由系统推断出的视频时间
                                    long actualDuration = videoView.getDuration();
                                    // Rounds the player's duration up to whole seconds: 29,400 ms
                                    // becomes 30. When this differs from the ad response, the
                                    // counter switches to it. The reward countdown is also reset
                                    // to it when the configured reward time is not between 1 and
                                    // the new duration.
                                    int actualCountdownSeconds = (int) Math.ceil(actualDuration / 1000.0);
                                    if (actualCountdownSeconds != countdownSeconds) {
                                        countdownSeconds = actualCountdownSeconds;
                                        // reward 时间无效或超过实际时长时，使用实际时长
                                        if (adResponse != null && (adResponse.getRewardTime() <= 0 || adResponse.getRewardTime() > countdownSeconds)) {
                                            remainingRewardTime = countdownSeconds;
                                        }
                                    }
                                    // 发送事件：video_start
                                    TrackEventData trackEvent = new TrackEventData(TemplatePlayComponent.this.adContext, "video_start");
                                    trackEvent.putExtra("actual_video_duration", actualDuration);
                                    trackEvent.putData("is_muted", muted);
                                    int orientation = ort;
                                    trackEvent.putExtra("orientation", orientation);
                                    TrackManager.getInstance().track(trackEvent);
                                }
                                // 组件内部回调逻辑处理
                                if (paused) {
                                    paused = false;
                                    // 发送事件：video_resume
                                    TrackEventData trackEvent = new TrackEventData(TemplatePlayComponent.this.adContext, "video_resume");
                                    trackEvent.putExtra("watch_duration", watchDuration);
                                    // pause_duration is the gap between the last PAUSED and this
                                    // STARTED. Pausing at 10,000 ms and resuming at 13,500 ms of
                                    // elapsed realtime sends 3,500.
                                    trackEvent.putExtra("pause_duration", playStartTime - pauseStartTime);
                                    TrackManager.getInstance().track(trackEvent);
                                    ActivityUtils.reportPauseState(TemplatePlayComponent.this.adContext, false);
                                    // video status callback，customer business logic
                                    ComponentEvent videoEvent3 = new ComponentEvent();
                                    videoEvent3.name = "video_event";
                                    videoEvent3.params.put("config", config);
                                    videoEvent3.params.put("video_event", VideoEventType.resume);
                                    TemplatePlayComponent.this.executor.execute(videoEvent3);
                                }
                                // 激活关闭按钮倒计时
                                if (countdownTask != null) {
                                    mainHandler.removeCallbacks(countdownTask);
                                    mainHandler.post(countdownTask);
                                }
                                // 激活reward按钮倒计时
                                if (adResponse != null && adResponse.isRewardAdType() && rewardTask != null) {
                                    mainHandler.removeCallbacks(rewardTask);
                                    mainHandler.post(rewardTask);
                                }

                                // video status callback，customer business logic
                                ComponentEvent videoEvent4 = new ComponentEvent();
                                videoEvent4.name = "video_event";
                                videoEvent4.params.put("config", config);
                                videoEvent4.params.put("video_event", VideoEventType.start);
                                TemplatePlayComponent.this.executor.execute(videoEvent4);
                                break;
                            case BUFFERING:
                                // 视频缓冲中
                                ActivityUtils.reportBuffering(TemplatePlayComponent.this.adContext);
                                break;
                            case PAUSED:
                                // 记录暂停时间
                                currentTime = SystemClock.elapsedRealtime();
                                // Setting paused makes both countdown loops stop at their next
                                // tick without rescheduling.
                                pauseStartTime = currentTime;
                                // 视频暂停
                                paused = true;
                                // 发送事件：video_pause
                                TrackEventData trackEvent = new TrackEventData(TemplatePlayComponent.this.adContext, "video_pause");
                                trackEvent.putExtra("watch_duration", watchDuration);
                                TrackManager.getInstance().track(trackEvent);
                                // video status callback，customer business logic
                                ComponentEvent videoEvent5 = new ComponentEvent();
                                videoEvent5.name = "video_event";
                                videoEvent5.params.put("config", config);
                                videoEvent5.params.put("video_event", VideoEventType.pause);
                                TemplatePlayComponent.this.executor.execute(videoEvent5);
                                // 视频未播放完成时才上报暂停状态
                                if (!videoView.completed) {
                                    ActivityUtils.reportPauseState(TemplatePlayComponent.this.adContext, true);
                                }
                                break;
                            case COMPLETED:
                                // reward video complete, unless the countdown already rewarded
                                if (adResponse != null && adResponse.isRewardAdType() && !rewarded) {
                                    rewarded = true;
                                    if (TemplatePlayComponent.this.adContext != null) {
                                        TemplatePlayComponent.this.adContext.put("reward_available", true);
                                        // CALLBACK->onReward
                                        TemplatePlayComponent.this.adContext.eventListener.notifyEvent("adReward", null);
                                    }
                                    // TRACK->REWARD
                                    trackReward();
                                }
                                // progress callback
                                TrackEventData eventData = new TrackEventData(TemplatePlayComponent.this.adContext, "video_progress");
                                eventData.putData("progress", 100);
                                eventData.putExtra("actual_video_duration", TemplatePlayComponent.this.videoDuration);
                                eventData.putExtra("watch_duration", watchDuration);
                                TrackManager.getInstance().track(eventData);
                                // CALLBACK->onVideoComplete
                                if (TemplatePlayComponent.this.adContext != null) {
                                    TemplatePlayComponent.this.adContext.eventListener.notifyEvent("onVideoComplete", null);
                                }
                                // 视频播放完成回调
                                if (TemplatePlayComponent.this.executor != null) {
                                    // video status callback，customer business logic
                                    ComponentEvent videoEvent6 = new ComponentEvent();
                                    videoEvent6.name = "video_event";
                                    videoEvent6.params.put("config", config);
                                    videoEvent6.params.put("video_event", VideoEventType.complete);
                                    TemplatePlayComponent.this.executor.execute(videoEvent6);
                                    // release player
                                    ComponentEvent videoEvent7 = new ComponentEvent();
                                    videoEvent7.name = "release_player";
                                    videoEvent7.params.put("config", config);
                                    TemplatePlayComponent.this.executor.execute(videoEvent7);
                                    TemplatePlayComponent.this.executor.onComplete();
                                }
                                break;
                            case RELEASE:
                                // video_disappear_time
                                TrackEventData eventVideoClose = new TrackEventData(TemplatePlayComponent.this.adContext, "2000146");
                                eventVideoClose.putData("video_disappear_time", System.currentTimeMillis());
                                eventVideoClose.putData("video_duration", SystemClock.elapsedRealtime() - playStartTime);
                                TrackManager.getInstance().track(eventVideoClose);
                                break;
                            default:
                        }
                    } catch (Exception e) {
                        VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, BannerLogFormatter.format("    >> [TemplatePlayComponent]  onStateChanged Failed: ", e));
                    }
                }
            });
            playerParams.put("errorListener", new OnPlayErrorListener() {
                @Override
                public boolean onError(VideoPlayerView2 videoView, int whatError, int extraError, String msg) {
                    try {
                        TemplatePlayComponent.this.videoView = videoView;
                        // 发送错误事件：2000021
                        TrackEventData trackEvent = new TrackEventData(TemplatePlayComponent.this.adContext, "2000021");
                        trackEvent.putData("error_code", extraError);
                        trackEvent.putData("video_url", adResponse.getMediaFile());
                        trackEvent.putData("error_msg", msg);
                        trackEvent.putExtra("watch_duration", watchDuration);

                        TrackManager.getInstance().track(trackEvent);
                        TrackingApiProvider.callApi("trackVideoError", adContext, null);
                        // 释放播放器
                        if (TemplatePlayComponent.this.executor != null) {
                            // video status callback，customer business logic
                            ComponentEvent videoEvent7 = new ComponentEvent();
                            videoEvent7.name = "release_player";
                            videoEvent7.params.put("config", config);
                            TemplatePlayComponent.this.executor.execute(videoEvent7);
                        }

                        if (TemplatePlayComponent.this.adContext != null) {
                            // Copies the current rewarded flag, so a failure after the reward was
                            // granted still reports it as available.
                            TemplatePlayComponent.this.adContext.put("reward_available", rewarded);
                        }
                        if (whatError == 10) {
                            // 视频播放失败，回调展示错误
                            TemplatePlayComponent.this.adContext.eventListener.notifyEvent("onShowError", ComponentError.create(30107));
                            if (activity != null) {
                                activity.finish();
                            }
                        } else {
                            if (TemplatePlayComponent.this.executor != null) {
                                TemplatePlayComponent.this.executor.onComplete();
                            }
                        }

                    } catch (Exception ignored) {
                    }
                    return false;
                }
            });
            playerParams.put("firstFrameListener", new OnFirstFrameListener() {
                @Override
                public void onFirstFrame(VideoPlayerView2 videoView) {
                    try {
                        // progress callback
                        TrackEventData eventData = new TrackEventData(TemplatePlayComponent.this.adContext, "video_progress");
                        eventData.putData("progress", 0);
                        eventData.putExtra("actual_video_duration", videoView.getDuration());
                        eventData.putExtra("watch_duration", watchDuration);
                        TrackManager.getInstance().track(eventData);
                        // 上报首帧
                        ActivityUtils.reportFirstFrame(TemplatePlayComponent.this.adContext, videoContainer);
                        // 执行自定义逻辑 callback->onFirstFrame
                        if (impStandard == 1 && TemplatePlayComponent.this.executor != null) {
                            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "    >> [TemplatePlayComponent] callback by onFirstFrame!");
                            ComponentEvent playStartEvent = new ComponentEvent();
                            playStartEvent.name = "first_frame";
                            playStartEvent.params.put("config", config);
                            TemplatePlayComponent.this.executor.execute(playStartEvent);
                        }
                    } catch (Exception e) {
                        VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, BannerLogFormatter.format("    >> [TemplatePlayComponent]  onFirstFrame Failed: ", e));
                    }
                }
            });
            // Tracked before the player is prepared. It carries the file type from the download
            // cache, or an empty string when the file is not cached.
            trackVideoPrepare(adResponse, adContext);

            // 准备播放器
            ComponentEvent playEvent = new ComponentEvent();
            playEvent.name = "prepare_player";
            playEvent.params.put("config", config);
            playEvent.params.put("playerParams", playerParams);
            executor.execute(playEvent);

            // 创建关闭按钮倒计时任务
            countdownTask = new Runnable() {
                // Per-task flag, so close_button_show is tracked once even though later runs keep
                // setting the button visible.
                private boolean closeButtonTracked = false;

                @Override
                public void run() {
                    if (paused) {
                        return;
                    }
                    // Close button countdown
                    if (--closeButtonCountdown < 0) {
                        closeAvailable = true;
                        // while close button show, report closeButtonShow track event
                        if (closeButton != null) {
                            closeButton.setVisibility(View.VISIBLE);
                            if (!closeButtonTracked) {
                                // no need to report repeatedly
                                closeButtonTracked = true;
                                TrackEventData closeButtonShowEvent = new TrackEventData(TemplatePlayComponent.this.adContext, "close_button_show");
                                closeButtonShowEvent.putExtra("watch_duration", watchDuration);
                                TrackManager.getInstance().track(closeButtonShowEvent);
                            }
                        }
                    }
                    // Video countdown
                    if (countdownSeconds > 0) {
                        countView.setText(countdownSeconds + "S");
                        countdownSeconds--;
                        mainHandler.postDelayed(this, 1000);
                    } else {
                        countView.setText("0S");
                    }
                }
            };
            // Reward倒计时，仅针对激励视频
            rewardTask = new Runnable() {
                @Override
                public void run() {
                    if (paused) {
                        return;
                    }
                    // Reward countdown
                    if (rewardTimeView != null) {
                        String rewardTip = AppContextHolder.getInstance().getContext()
                                .getString(ResourceIds.string.vallania_reward_time, remainingRewardTime);
                        rewardTimeView.setText(rewardTip);
                        if (remainingRewardTime <= 0) {
                            // The rewarded check prevents a second grant when COMPLETED got there
                            // first.
                            if (remainingRewardTime == 0 && !rewarded) {
                                rewarded = true;
                                if (TemplatePlayComponent.this.adContext != null) {
                                    TemplatePlayComponent.this.adContext.put("reward_available", true);
                                    // CALLBACK->onReward
                                    TemplatePlayComponent.this.adContext.eventListener.notifyEvent("adReward", null);
                                }
                                // TRACK->REWARD
                                trackReward();
                            }
                            // 倒计时结束，更新提示语
                            rewardTimeView.setText("Reward Received");
                        }
                    }
                    // Keeps counting below zero and keeps rescheduling until the Handler is
                    // cleared. Later runs only rewrite the label, because the grant needs exactly
                    // zero.
                    remainingRewardTime--;
                    // 剩余 5 秒和 0 秒时上报倒计时埋点
                    if (remainingRewardTime == 0 || remainingRewardTime == 5) {
                        // TRACK->reward_video_countdown
                        TrackEventData trackEvent = new TrackEventData(TemplatePlayComponent.this.adContext, "reward_video_countdown");
                        trackEvent.putExtra("countdown_remaining", remainingRewardTime);
                        trackEvent.putExtra("close_button_visible", closeButton == null ? View.GONE : closeButton.getVisibility());
                        TrackManager.getInstance().track(trackEvent);
                    }
                    mainHandler.postDelayed(this, 1000);
                }
            };
        } catch (Exception e) {
            // The error reaches the event listener before the Activity is finished. Failures
            // inside this recovery are ignored so handleResult still runs.
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM_WITH_THROWABLE, "Failed to play template", e);
            try {
                // 走到这里adResponse 为空，或者拼接的player参数有问题
                int errCode = e.getMessage().equals("adResponse is null") ? 30106 : 30102;
                adContext.eventListener.notifyEvent("onShowError", ComponentError.create(errCode));
                if (activity != null) {
                    activity.finish();
                }
            } catch (Exception ignored) {
            }

            // Reports the failure to the executor after the error callback, always with code 30102
            // and the exception message.
            handleResult(executor, false, ComponentError.createCustomInternalMsg(30102, "templatePlayComponent failed to play " + e.getMessage()), adContext);
        }
    }

    /**
     * Initializes the view-control provider with the global view-control config and makes this
     * component its click listener. It then registers each clickable view under a tag that
     * onViewClick maps to an action, and stores ctaView, closeView and volumeView in the context.
     * It returns early, registering nothing, when the context or the provider is missing;
     * exceptions are only logged.
     */
    public final void registerControlViews(View root) {
        try {
            if (adContext == null) {
                return;
            }
            ViewControlApiProvider provider = (ViewControlApiProvider) adContext.get("view_control");

            if (provider == null) {
                return;
            }
            provider.execute("init", AdFlowConfig.getInstance().getViewControlConfig(), null, null, false, null);
            provider.execute("setClickListener", this, null, null, false, null);

            videoContainer = root.findViewById(ResourceIds.id.container_video_view);
            // register
            provider.registerView("videoView", "videoView", videoContainer);
            videoContainer.setVisibility(View.VISIBLE);

            closeButton = root.findViewById(ResourceIds.id.ad_close);
            provider.registerView("closeView", "closeView", closeButton);
            // Hidden until countdownTask makes it visible.
            closeButton.setVisibility(View.GONE);

            View muteView = root.findViewById(ResourceIds.id.volume_fra);
            provider.registerView("muteView", "muteView", muteView);

            View brandView = root.findViewById(ResourceIds.id.vallania_icon);
            provider.registerView("brandView", "brandView", brandView);

            if (adResponse != null) {

                JSONObject jsonNativeInfo = adResponse.getJsonBody();

                // The CTA card depends only on whether the ad response has a JSON body: the app
                // card when it does, the no-app card otherwise. assembleCtaArea makes the same
                // choice.
                View ctaView;
                if (jsonNativeInfo != null) {
                    ctaView = root.findViewById(ResourceIds.id.card_view);
                    if (adContext != null) {
                        adContext.put("ctaView", ctaView);
                    }
                    ctaView.setVisibility(View.VISIBLE);
                    provider.registerView("ctaView", "ctaView", ctaView);
                } else {
                    ctaView = root.findViewById(ResourceIds.id.card_view_no_app);
                    if (adContext != null) {
                        adContext.put("ctaView", ctaView);
                    }
                    ctaView.setVisibility(View.VISIBLE);
                    provider.registerView("ctaView", "ctaView", ctaView);
                }
            }
            if (adContext != null) {
                adContext.put("closeView", closeButton);
                adContext.put("volumeView", muteView);
            }
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, BannerLogFormatter.format("    >> [TemplatePlayComponent]  registerControlView Failed: ", e));
        }
    }

    /**
     * Lifecycle hook that needs no work in this component.
     */
    @Override
    public final void onCreated() {
    }

    @Override
    public final void onStarted() {

    }

    /**
     * Calls executor.onComplete first, then tracks close with the close type, reward state, watch
     * time and completion rate. A failure in either step skips the rest and is only logged.
     */
    public final void trackClose(String type) {
        try {
            executor.onComplete();
            // 发送事件：close，并将观看时长等信息塞入新字段中
            TrackEventData eventData = new TrackEventData(adContext, "close");
            eventData.putData("close_type", type);
            eventData.putData("is_rewarded", rewarded);
            eventData.putExtra("watch_duration", watchDuration);
            eventData.putExtra("completion_rate", completionRate);
            TrackManager.getInstance().track(eventData);
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, BannerLogFormatter.format("    >> [TemplatePlayComponent]  trackCloseMetrics Failed: ", e));
        }
    }

    /**
     * Every tag except the brand-view one sends an executor event named after the tag, with a
     * callback that tracks click and the final click URL when a ClickResult comes back. It also
     * fires the trackClick API and tracks track_click with that call's success and URL. The
     * brand-view tag only sends the bare executor event.
     */
    public final void reportClick(String from) {
        try {
            if (!from.equals("maticoo_choice_click")) {
                if (executor != null) {
                    ComponentEvent videoEvent7 = new ComponentEvent();
                    videoEvent7.name = from;
                    videoEvent7.params.put("config", config);
                    videoEvent7.callback = new ComponentCallback() {
                        @Override
                        public void onEvent(String action, Object data) {
                            if (data != null) {
                                try {
                                    if (data instanceof ClickResult) {
                                        ClickResult clickResult = (ClickResult) data;
                                        // 最终点击地址
                                        // Track -> click
                                        TrackEventData trackEvent = new TrackEventData(adContext, "click");
                                        trackEvent.putData("click_url", clickResult.clickUrl);
                                        TrackManager.getInstance().track(trackEvent);
                                    }
                                } catch (Exception e) {
                                    VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, BannerLogFormatter.format("    >> [TemplatePlayComponent]  trackingClickFinal Failed: ", e));
                                }
                            }
                        }
                    };
                    executor.execute(videoEvent7);
                }
                // 触发点击上报链
                TrackingApiProvider.callApi("trackClick", adContext, new ApiResultCallback() {
                    @Override
                    public void onResult(Object result) {
                        // The defaults report a failed tracking call with an empty URL when the
                        // result is missing or not an ApiTrackingResponse.
                        boolean isSuccess = false;
                        String finalUrl = "";
                        try {
                            ApiTrackingResponse trackingResp = (ApiTrackingResponse) result;
                            isSuccess = trackingResp.success;
                            finalUrl = trackingResp.trackUrl;
                        } catch (Exception ignored) {
                        }
                        TrackEventData trackEvent = new TrackEventData(adContext, "track_click");
                        trackEvent.putData("tracking_status", isSuccess);
                        trackEvent.putData("track_url", finalUrl);
                        TrackManager.getInstance().track(trackEvent);
                    }
                });
            } else {
                if (executor != null) {
                    ComponentEvent videoEvent7 = new ComponentEvent();
                    videoEvent7.name = from;
                    videoEvent7.params.put("config", config);
                    executor.execute(videoEvent7);
                }
            }
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, BannerLogFormatter.format("    >> [TemplatePlayComponent]  trackingClick Failed: ", e));
        }
    }

    /**
     * Only closes the disclaimer popup when the Activity pauses.
     */
    @Override
    public final void onPaused() {
        dismissDisclaimerPopup();
    }

    /**
     * Returns true on every path, so the back press is always consumed; before the close countdown
     * finishes it does nothing else. Once closing is allowed, it stops all posted tasks, reports
     * the reward state (with adSkip if unrewarded), releases the player and tracks close as
     * back_press. The method itself does not finish the Activity.
     */
    @Override
    public final boolean onBackPressed() {
        try {
            if (closeAvailable) {
                if (countdownTask != null) {
                    mainHandler.removeCallbacks(countdownTask);
                }
                dismissDisclaimerPopup();
                // Clears every pending callback on the shared Handler, which also stops the reward
                // loop.
                mainHandler.removeCallbacksAndMessages(null);

                // 返回奖励状态
                if (adContext != null) {
                    adContext.put("reward_available", rewarded);
                    if (!rewarded) {
                        // CALLBACK->onSkip
                        adContext.eventListener.notifyEvent("adSkip", null);
                    }
                }
                // executor 执行 release_player，释放播放器
                ComponentEvent videoEvent7 = new ComponentEvent();
                videoEvent7.name = "release_player";
                videoEvent7.params.put("config", config);
                executor.execute(videoEvent7);
                // log->close
                trackClose("back_press");
                return true;
            }
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, BannerLogFormatter.format("    >> [TemplatePlayComponent]  handleBackPressed Failed: ", e));
        }
        return true;
    }

    // 关闭免责弹窗
    public final void dismissDisclaimerPopup() {
        // Called from the pause, back, close, disclaimer-menu and destroy paths; exceptions from
        // dismiss are ignored.
        try {
            if (disclaimerPopup != null) {
                disclaimerPopup.dismiss();
            }
        } catch (Exception ignored) {
        }
    }

    // 通知上层广告被点击
    public final void handleAdClick() {
        // Notifies adClick first; the click_start event with the wall-clock time is tracked even
        // when that notification fails.
        try {
            adContext.eventListener.notifyEvent("adClick", null);
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, BannerLogFormatter.format("    >> [TemplatePlayComponent] Failed send ad click: ", e));
        }
        // 记录点击开始时间
        TrackEventData trackEvent = new TrackEventData(adContext, "click_start");
        trackEvent.putData("click_start_time", System.currentTimeMillis());
        TrackManager.getInstance().track(trackEvent);
    }

    // track reward event
    public final void trackReward() {
        try {
            // Sends at most one reward event per component, whichever of the countdown or
            // completion calls it first. The base event has the watch duration and the configured
            // reward time.
            if (rewardReported) {
                return;
            }
            rewardReported = true;

            AdModel adModel = (AdModel) adContext.get("default_ad_model");
            String rewardUnitId = adModel.getAdUnitId();
            AdFormat adType = AdFormat.fromValue(adModel.adFormat);
            // 未配置广告位时只上报基础信息
            if (TextUtils.isEmpty(rewardUnitId)) {
                TrackEventData eventData = new TrackEventData(adContext, "reward");
                eventData.putExtra("watch_duration", watchDuration);
                eventData.putExtra("reward_time", adResponse.getRewardTime());
                TrackManager.getInstance().track(eventData);
            } else {
                AdUnitSettingManager adUnitSettingManager = AdUnitSettingsHolder.instance;
                TrackEventData eventData = new TrackEventData(adContext, "reward");
                eventData.putExtra("watch_duration", watchDuration);
                eventData.putExtra("reward_time", adResponse.getRewardTime());
                eventData.putData("reward_id", adUnitSettingManager.getSetting(adType, rewardUnitId).rewardId);
                eventData.putData("reward_name", adUnitSettingManager.getSetting(adType, rewardUnitId).rewardName);
                eventData.putData("reward_amount", adUnitSettingManager.getSetting(adType, rewardUnitId).rewardAmount);
                TrackManager.getInstance().track(eventData);
            }
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, BannerLogFormatter.format("    >> [TemplatePlayComponent]  trackReward Failed: ", e));
        }
    }

    /**
     * Acts as a toggle: a click while the popup is showing closes it; otherwise a new popup is
     * built from the ad's disclaimer and anchored to the clicked view.
     */
    public final void showDisclaimer(View anchorView) {
        Context context = anchorView.getContext();
        Disclaimer bannerDisclaimerBean = adResponse.getDisclaimer();
        try {
            if (disclaimerPopup != null && disclaimerPopup.isShowing()) {
                disclaimerPopup.dismiss();
                return;
            }
            disclaimerPopup = new DisclaimerPopup(context, bannerDisclaimerBean);
            disclaimerPopup.show(anchorView);
        } catch (Exception ignored) {
        }
    }

    /**
     * Clears the popup and every pending Handler task, so neither countdown runs again. It then
     * releases the player through the VideoPlayer provider in the API registry and unregisters the
     * lifecycle receiver, nulling it so this happens once.
     */
    @Override
    public final void onDestroyed() {
        dismissDisclaimerPopup();
        mainHandler.removeCallbacksAndMessages(null);

        // 释放播放器资源
        ApiProvider apiProvider = ApiRegistry.INSTANCE.getProvider("VideoPlayer");
        if (apiProvider instanceof VideoPlayerApiProvider) {
            ((VideoPlayerApiProvider) apiProvider).execute("release",
                    null, null, adContext, false, null);
        }

        // 注销 receiver
        if (lifecycleReceiver != null) {
            lifecycleReceiver.unregister(lifecycleReceiver);
            lifecycleReceiver = null;
        }

    }

    /**
     * With a JSON body, it copies the non-empty title, description and CTA text into the views,
     * starts a download of image_url and loads icon_url through fillIcon. Without one, the no-app
     * card's button gets the fixed View More text and the icon uses the bundled drawable.
     * Exceptions are only logged.
     */
    public final void assembleCtaArea(FlowContext aContext, AdResponse adResp, View rv) {
        try {
            if (adResp != null) {
                JSONObject jsonAdInfo = adResp.getJsonBody();

                ImageView mIcon = rv.findViewById(ResourceIds.id.video_bottom_icon_image);

                if (jsonAdInfo != null) {
                    String adTitle = jsonAdInfo.optString("title");
                    final TextView mTitle = rv.findViewById(ResourceIds.id.title);
                    if (!TextUtils.isEmpty(adTitle)) {
                        mTitle.setText(adTitle);
                    }

                    String adDesc = jsonAdInfo.optString("description");
                    final TextView mDesc = rv.findViewById(ResourceIds.id.description);
                    if (!TextUtils.isEmpty(adDesc)) {
                        mDesc.setText(adDesc);
                    }

                    String adBtn = jsonAdInfo.optString("cta_text");
                    final Button mBtn = rv.findViewById(ResourceIds.id.cta_button);
                    if (!TextUtils.isEmpty(adBtn)) {
                        mBtn.setText(adBtn);
                    }

                    String adMainImage = jsonAdInfo.optString("image_url");
                    Map<String, Object> params = new HashMap<>();
                    params.put("file_url", adMainImage);
                    ApiCallConfig apiCallConfig = new ApiCallConfig("@{Storage.downloadFile()}", true);
                    apiCallConfig.params = params;
                    // 下载主图
                    ApiRegistry.INSTANCE.execute(apiCallConfig, aContext, null);

                    String adIcon = jsonAdInfo.optString("icon_url");
                    fillIcon(adIcon, mIcon);
                } else {
                    RelativeLayout contentView = rv.findViewById(ResourceIds.id.card_view_no_app);

                    // 设置按钮的文本
                    Button btnCta = contentView.findViewById(ResourceIds.id.cta_button);
                    btnCta.setText("View More");

                    // 利用本地文件填充icon
                    mIcon.setImageResource(ResourceIds.mipmap.vallania_end_card_app_icon_b);
                }
            }
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, BannerLogFormatter.format("    >> [TemplatePlayComponent]  assembleCtaAreaInfo Failed: ", e));
        }
    }


    /**
     * Configuration changes need no handling; the orientation was already locked in execute.
     */
    @Override
    public final void onConfigurationChanged(Configuration newConfig) {

    }

    /**
     * Stopping needs no work here; pausing playback is driven by the player's own state callbacks.
     */
    @Override
    public final void onStopped() {

    }

    // 关闭按钮回调
    @Override
    public final void onEvent(String name, Object data) {
        // Handles only the closeButton event. Unless data is Boolean true, it sends
        // report_closeButton to the executor and finishes the Activity, so null, false or any
        // non-Boolean value all close. Other event names are ignored.
        try {
            if ("closeButton".equals(name)) {
                if (activity != null) {
                    if (!(data instanceof Boolean) || !(Boolean) data) {
                        // 上报关闭按钮事件后关闭页面
                        ComponentEvent releaseEvent = new ComponentEvent();
                        releaseEvent.name = "report_closeButton";
                        releaseEvent.params.put("config", config);
                        executor.execute(releaseEvent);
                        activity.finish();
                    }
                }
            }
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, BannerLogFormatter.format("    >> [TemplatePlayComponent]  onResult Failed: ", e));
        }
    }

    /**
     * Tags set by registerControlViews are first mapped to codes 0 to 4 (close, mute, CTA, video,
     * brand), with -1 for unknown tags, and then dispatched. Views with no tag are ignored.
     */
    @Override
    public final void onViewClick(View view, float screenX, float screenY) {
        if (view == null || view.getTag() == null) {
            return;
        }
        String tag = null;
        try {
            tag = String.valueOf(view.getTag());
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, BannerLogFormatter.format("    >> [TemplatePlayComponent]  onViewClick Failed: ", e));
            return;
        }
        try {
            int viewType = 0;
            switch (tag) {
                case "videoView":
                    viewType = 3;
                    break;
                case "ctaView":
                    viewType = 2;
                    break;
                case "muteView":
                    viewType = 1;
                    break;
                case "closeView":
                    viewType = 0;
                    break;
                case "brandView":
                    viewType = 4;
                    break;
                default:
                    viewType = -1;
                    break;
            }
            switch (viewType) {
                // Close reports a skip only when the player exists and has not completed. It then
                // tracks close, stops all posted tasks, reports the reward state (with adSkip if
                // unrewarded) and sends close and release_player events to the executor.
                case 0:
                    if (videoView != null) {
                        // 视频未播放完成时上报跳过
                        if (!videoView.completed) {
                            ActivityUtils.reportSkip(adContext);
                        }
                    }
                    dismissDisclaimerPopup();
                    trackClose("button_click");
                    // 清理消息队列
                    if (countdownTask != null) {
                        mainHandler.removeCallbacks(countdownTask);
                    }
                    mainHandler.removeCallbacksAndMessages(null);
                    if (adContext != null) {
                        adContext.put("reward_available", rewarded);
                        if (!rewarded) {
                            // CALLBACK->onSkip
                            adContext.eventListener.notifyEvent("adSkip", null);
                        }
                    }
                    if (executor != null) {
                        // video status callback，customer business logic
                        ComponentEvent videoEvent6 = new ComponentEvent();
                        videoEvent6.name = "video_event";
                        videoEvent6.params.put("config", config);
                        videoEvent6.params.put("video_event", VideoEventType.close);
                        executor.execute(videoEvent6);
                        // release player
                        ComponentEvent videoEvent7 = new ComponentEvent();
                        videoEvent7.name = "release_player";
                        videoEvent7.params.put("config", config);
                        executor.execute(videoEvent7);
                    }
                    break;
                case 1:
                    try {
                        // Toggles first, so the tracking event, icon and executor event all carry
                        // the new state. If any of them throws, muted is set back to true.
                        muted = !muted;
                        TrackEventData trackEvent = new TrackEventData(adContext, "m_sound_click");
                        trackEvent.putData("is_muted", muted);
                        TrackManager.getInstance().track(trackEvent);

                        volumeIcon.setBackgroundResource(muted ? ResourceIds.mipmap.vallania_ic_volume_off : ResourceIds.mipmap.vallania_ic_volume_up);
                        // 同步静音状态
                        if (executor != null) {
                            ComponentEvent videoMuteEvent = new ComponentEvent();
                            videoMuteEvent.name = "video_mute";
                            videoMuteEvent.params.put("config", config);
                            videoMuteEvent.params.put("isMute", muted);
                            VideoEventType videoEventType = muted ? VideoEventType.mute : VideoEventType.unmute;
                            videoMuteEvent.params.put("video_event", videoEventType);
                            executor.execute(videoMuteEvent);
                        }
                    } catch (Exception ignored) {
                        muted = true;
                    }

                    // Forwards the resulting mute state to the provider stored under om_sdk when
                    // it is present; failures are ignored.
                    try {
                        if (adContext != null) {
                            OMSDKApiProvider omsdkProvider = (OMSDKApiProvider) adContext.get("om_sdk");
                            if (omsdkProvider != null) {
                                omsdkProvider.execute("setMuteState", muted, null, null, true, null);
                            }
                        }
                    } catch (Exception ignored) {
                    }
                    break;
                // CTA tap: notifies adClick and tracks click_start, then reports a template_click.
                case 2:
                    handleAdClick();
                    // 上报点击，传入 "template_click"
                    reportClick("template_click");
                    break;
                // Video tap: the same as a CTA tap, plus click_player with the screen coordinates
                // before the click chain and a video-click report after it.
                case 3:
                    handleAdClick();
                    // log: click_player
                    TrackEventData trackEvent = new TrackEventData(adContext, "click_player");
                    trackEvent.putData("x", screenX);
                    trackEvent.putData("y", screenY);
                    TrackManager.getInstance().track(trackEvent);
                    // 上报点击，传入 "template_click"
                    reportClick("template_click");
                    ActivityUtils.reportVideoClick(adContext);
                    break;
                // Brand tap: no adClick notification, only the bare executor event that
                // reportClick sends for this tag.
                case 4:
                    // 品牌标识点击，传入 "maticoo_choice_click"
                    reportClick("maticoo_choice_click");
                    break;
                default:
                    break;
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Static, so it works only from its arguments. The cached file type is looked up by the media
     * URL.
     */
    public static void trackVideoPrepare(AdResponse adResponse, FlowContext adContext) {
        try {
            MediaFileInfo mediaFileInfo = FileCache.getCacheInfo(adResponse.getMediaFile());
            String videoType = "";
            if (mediaFileInfo != null) {
                videoType = mediaFileInfo.fileType;
            }
            TrackEventData trackEvent = new TrackEventData(adContext, "video_prepare");
            trackEvent.putData("video_url", adResponse.getMediaFile());
            trackEvent.putExtra("video_type", videoType);
            TrackManager.getInstance().track(trackEvent);
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, BannerLogFormatter.format("    >> [VideoPlayPresenter] trackVideoPrepare Failed: ", e));
        }
    }

    /**
     * 加载CTA area 中的广告icon
     *
     * @param mSrc       广告icon地址
     * @param targetView 加载广告icon的目标View
     */
    public final void fillIcon(String mSrc, ImageView targetView) {
        // An empty URL shows the bundled icon at once. Otherwise the icon is downloaded and
        // ImageLoadCallback receives the Activity, the target view and the bundled icon resource.
        try {
            if (TextUtils.isEmpty(mSrc)) {
                targetView.setVisibility(View.VISIBLE);
                targetView.setImageResource(ResourceIds.mipmap.vallania_end_card_app_icon_b);
                return;
            }
            Map<String, Object> params = new HashMap<>();
            params.put("file_url", mSrc);
            ApiCallConfig apiCallConfig = new ApiCallConfig("@{Storage.downloadFile()}", true);
            apiCallConfig.params = params;
            // 下载icon并加载到目标View
            ApiRegistry.INSTANCE.execute(apiCallConfig, adContext,
                    new ImageLoadCallback(activity, targetView, ResourceIds.mipmap.vallania_end_card_app_icon_b));
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, BannerLogFormatter.format("    >> [TemplatePlayComponent]  fillIcon Failed: ", e));
        }
    }


    /**
     * Only interstitial video and rewarded ads that carry a disclaimer get one. ort 2 uses white
     * text and every other orientation uses the fixed hex color. The menu view is made visible,
     * and clicking it opens or closes the popup through showDisclaimer.
     */
    public final void initDisclaimer(View contentView) {
        try {
            // 仅在插屏和激励视频格式下展示
            if (adResponse == null || (!adResponse.isInterstitialVideoType() && !adResponse.isRewardAdType()) || adResponse.getDisclaimer() == null) {
                return;
            }
            View disclaimerMenuView = contentView.findViewById(ResourceIds.id.disclaimerMenu);
            // 横屏使用白色文字
            DisclaimerView disclaimerLayout = contentView.findViewById(ResourceIds.id.disclaimerLayout);
            if (disclaimerLayout != null) {
                int textColor = adResponse.getOrt() == 2 ? Color.WHITE : Color.parseColor("#8C8C8C");
                String title = adResponse.getDisclaimer().title;
                disclaimerLayout.show(contentView, adResponse.getDisclaimer().content, title, textColor);
            }

            if (disclaimerMenuView != null) {
                disclaimerMenuView.setVisibility(View.VISIBLE);
                disclaimerMenuView.setOnClickListener(this::showDisclaimer);
            }
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, BannerLogFormatter.format("    >> initDisclaimer Failed: ", e));
        }
    }

    @Override
    public final void onResumed() {
        // With impStandard 0, every resume sends first_frame, not only the first one.
        if (impStandard == 0 && executor != null) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "    >> [TemplatePlayComponent] callback by onActivityResumed!");
            ComponentEvent playStartEvent = new ComponentEvent();
            playStartEvent.name = "first_frame";
            playStartEvent.params.put("config", config);
            executor.execute(playStartEvent);
        }
    }
}
