/*
 * Once-per-second reward countdown on the presenter's main handler. Each unpaused tick decrements
 * presenter.rewardDuration and reposts itself, and when the value reaches 5 or 0 it tracks the
 * remaining time and the close button's visibility. A tick that starts at 0 with no reward yet
 * marks the reward available, tells the flow listener "adReward" and tracks it.
 */
package com.vallania.sdk.flow.components.video;

import android.view.View;

import com.vallania.sdk.ResourceIds;
import com.vallania.sdk.ads.banner.BannerLogFormatter;
import com.vallania.sdk.base.common.AppContextHolder;
import com.vallania.sdk.base.common.logging.VallaniaLog;
import com.vallania.sdk.flow.AdEventListener;
import com.vallania.sdk.track.TrackEventData;
import com.vallania.sdk.track.TrackManager;

public final class RewardCountdownRunnable implements Runnable {
    public final VideoPlayPresenter presenter;

    public RewardCountdownRunnable(VideoPlayPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public final void run() {
        try {
            // A paused tick does nothing and does not repost, so the countdown stops until
            // something posts it again.
            if (!presenter.paused) {
                String tpl = AppContextHolder.getInstance().getContext().getString(
                        ResourceIds.string.vallania_reward_time,
                        presenter.rewardDuration
                );

                AdContainer container = presenter.containerHolder;

                // Example: starting at 6, the ticks reach 5 (tracked) and then 0 on the sixth tick
                // (tracked), and the seventh tick grants the reward and moves the value to -1.
                if (presenter.rewardDuration <= 0) {
                    // The reward event and tracking fire only at exactly 0, and only when the
                    // completion has not granted the reward already.
                    if (presenter.rewardDuration == 0 && !presenter.rewardAvailable) {
                        presenter.rewardAvailable = true;

                        if (presenter.adContext != null) {
                            presenter.adContext.put("reward_available", true);

                            // Dispatch Reward
                            AdEventListener flowListener = presenter.adContext.eventListener;
                            if (flowListener != null) {
                                flowListener.notifyEvent("adReward", null);
                            }
                        }

                        presenter.trackReward();
                    }

                    container = presenter.containerHolder;
                }

                // Runs on every unpaused tick, so the value keeps falling below zero after the
                // reward and never matches the checks above again.
                presenter.rewardDuration -= 1;
                // track 0 s and 5 s
                if (presenter.rewardDuration == 0
                        || presenter.rewardDuration == 5) {

                    if (presenter.containerHolder != null) {
                        // Records the close button's visibility constant, or GONE when the
                        // container has no button; nothing is sent without a container.
                        TrackManager.getInstance().track(
                                new TrackEventData(presenter.adContext, "reward_video_countdown")
                                        .putExtra("countdown_remaining", presenter.rewardDuration)
                                        .putExtra("close_button_visible",
                                                ((BannerVideoContainer) presenter.containerHolder).closeButton != null ?
                                                        ((BannerVideoContainer) presenter.containerHolder).closeButton.getVisibility() : View.GONE)
                        );
                    }
                }

                // Reposted on every unpaused tick, so the task runs until a pause or an exception
                // stops it.
                presenter.mainHandler.postDelayed(this, 1000);
            }
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                    BannerLogFormatter.format("    >> [VideoPlayPresenter] rewardCountdownRunnable run Failed: ", e));
        }
    }

}
