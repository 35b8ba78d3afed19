/*
 * Once-per-second task on the presenter's main handler. It reveals the close button after
 * presenter.countdown drops below zero and tracks "close_button_show" the first time. It keeps
 * reposting while presenter.durationSeconds is positive, decrementing it on each tick.
 */
package com.vallania.sdk.flow.components.video;

import android.view.View;
import android.widget.ImageView;

import com.vallania.sdk.ads.banner.BannerLogFormatter;
import com.vallania.sdk.base.common.logging.VallaniaLog;
import com.vallania.sdk.track.TrackEventData;
import com.vallania.sdk.track.TrackManager;

public final class CloseCountdownRunnable implements Runnable {
    public final VideoPlayPresenter presenter;
    /**
     * Makes the show tracking fire once per runnable instance, though the button is set visible
     * again on every later tick.
     */
    public boolean closeTrackingSent = false;

    public CloseCountdownRunnable(VideoPlayPresenter presenter) {
        this.presenter = presenter;
        closeTrackingSent = false;
    }

    @Override
    public final void run() {
        try {
            // A paused tick neither counts down nor reposts, so the chain stops until something
            // posts it again.
            if (!presenter.paused) {
                // Example: a countdown of 2 becomes 1, then 0, then -1 on the third tick, which
                // reveals the button.
                if (--presenter.countdown < 0) {
                    AdContainer container = presenter.containerHolder;
                    if (container != null) {
                        ImageView closeButton = ((BannerVideoContainer) container).closeButton;
                        if (closeButton != null) {
                            closeButton.setVisibility(View.VISIBLE);
                        }
                    }

                    // 只有第一次触发时才发送关闭按钮显示埋点
                    if (!closeTrackingSent) {
                        closeTrackingSent = true;
                        TrackManager.getInstance().track(
                                new TrackEventData(presenter.adContext, "close_button_show")
                                        .putExtra("watch_duration", presenter.watchDuration)
                        );
                    }
                }

                // Reposting ends when durationSeconds reaches 0, even if countdown has not yet
                // passed zero.
                if (presenter.durationSeconds > 0) {
                    presenter.durationSeconds--;
                    presenter.mainHandler.postDelayed(this, 1000);
                }
            }
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                    BannerLogFormatter.format("    >> [VideoPlayPresenter] countdownRunnable run Failed: ", e));
        }
    }
}
