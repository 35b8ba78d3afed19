/*
 * Reacts to the player's first rendered frame. It tracks a 0% "video_progress" event with the real
 * duration and the watch time. When the presenter's impression standard is 1, it also sends a
 * "first_frame" event with the ad config to the event executor and fires the impression tracker.
 */
package com.vallania.sdk.flow.components.video;

import com.vallania.sdk.ads.banner.BannerLogFormatter;
import com.vallania.sdk.base.common.logging.VallaniaLog;
import com.vallania.sdk.base.common.video.view.OnFirstFrameListener;
import com.vallania.sdk.base.common.video.view.VideoPlayerView2;
import com.vallania.sdk.flow.executor.ComponentCallback;
import com.vallania.sdk.flow.model.ComponentEvent;
import com.vallania.sdk.track.TrackEventData;
import com.vallania.sdk.track.TrackManager;

import org.json.JSONObject;

public final class FirstFrameListener implements OnFirstFrameListener {
    public final VideoPlayPresenter presenter;

    public FirstFrameListener(VideoPlayPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public final void onFirstFrame(VideoPlayerView2 player) {
        try {
            // progress (0%)
            TrackManager.getInstance().track(new TrackEventData(presenter.adContext, "video_progress")
                    .putData("progress", 0)
                    .putExtra("actual_video_duration", player.getDuration())
                    .putExtra("watch_duration", presenter.watchDuration)
            );

            // With any other impression standard, or no executor, only the 0% progress event is
            // sent here.
            if (presenter.impStandard == 1
                    && presenter.eventExecutor != null) {
                VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                        "    >> [VideoPlayPresenter] callback by onFirstFrame!");

                // Dispatch comes before the tracker call, so an exception in dispatch skips the
                // tracker and is only logged.
                ComponentCallback proxy = presenter.eventExecutor;
                ComponentEvent event = new ComponentEvent();
                event.name = "first_frame";
                JSONObject jsonObject = presenter.adConfig;
                event.params.put("config", jsonObject);

                // dispatch
                proxy.execute(event);

                // fire tracker
                presenter.trackImpStandard(presenter.impStandard);
            }
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                    BannerLogFormatter.format("    >> [VideoPlayPresenter] onFirstFrame Failed: ", e));
        }
    }
}
