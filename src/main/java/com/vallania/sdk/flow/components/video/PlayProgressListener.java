/*
 * Turns player progress callbacks into presenter state and quartile events. Each callback reports
 * progress to ActivityUtils and updates watchDuration, completionRate and videoLength. It then
 * floors the percentage to a multiple of 25 and, for a new quartile below 100, tracks
 * "video_progress" and sends the matching video_event to the executor. presenter.sequence holds
 * the last quartile sent.
 */
package com.vallania.sdk.flow.components.video;

import com.vallania.sdk.ads.banner.BannerLogFormatter;
import com.vallania.sdk.base.common.logging.VallaniaLog;
import com.vallania.sdk.base.common.video.view.OnPlayProgressListener;
import com.vallania.sdk.base.network.bean.VideoEventType;
import com.vallania.sdk.flow.executor.ComponentCallback;
import com.vallania.sdk.flow.model.ComponentEvent;
import com.vallania.sdk.track.TrackEventData;
import com.vallania.sdk.track.TrackManager;
import com.vallania.sdk.utils.ActivityUtils;

import org.json.JSONObject;

public final class PlayProgressListener implements OnPlayProgressListener {
    public final VideoPlayPresenter presenter;

    public PlayProgressListener(VideoPlayPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public final void onPlayProgressChanged(long videoPosition, long videoDuration) {
        // A zero or negative duration is skipped, which also keeps the divisions below from
        // dividing by zero.
        if (videoDuration <= 0) {
            return;
        }

        try {
            ActivityUtils.reportProgress(
                    presenter.adContext,
                    videoPosition, videoDuration, presenter.muted
            );
            // 更新播放进度
            int progress = (int) (videoPosition * 100 / videoDuration);

            // 更新watchDuration和completionRate
            presenter.watchDuration = videoPosition;
            presenter.completionRate = videoPosition / (float) videoDuration;
            presenter.videoLength = videoDuration;

            // Example: position 45000 of 120000 gives progress 37 and completionRate 0.375, and
            // currentProgress floors 37 to 25.
            currentProgress(progress, videoDuration);
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                    BannerLogFormatter.format("    >> [VideoPlayPresenter] onPlayProgressChanged Failed: ", e));
        }
    }

    private void currentProgress(int progress, long videoDuration) {
        // Floors to a quartile: 37 becomes 25, 99 becomes 75, and 100 stays 100.
        int curProgress = ((progress / 25) * 25);

        // 100 is never sent here, and a jump from 20 to 55 sends only 50, skipping 25.
        if (curProgress < 100 && curProgress > presenter.sequence) {
            // track
            TrackManager.getInstance().track(
                    new TrackEventData(presenter.adContext, "video_progress")
                            .putData("progress", curProgress)
                            .putExtra("actual_video_duration", videoDuration)
                            .putExtra("watch_duration", presenter.watchDuration)

            );

            // sendData
            ComponentCallback proxy = presenter.eventExecutor;
            if (proxy != null) {
                // Each quartile maps to its video event type; any other value gets tracking only.
                if (curProgress == 25) {
                    ComponentEvent event = new ComponentEvent();
                    event.name = "video_event";
                    JSONObject jsonObject = presenter.adConfig;
                    event.params.put("config", jsonObject);
                    event.params.put("video_event", VideoEventType.firstQuartile);

                    // dispatch
                    proxy.execute(event);
                } else if (curProgress == 50) {
                    ComponentEvent event = new ComponentEvent();
                    event.name = "video_event";
                    JSONObject jsonObject = presenter.adConfig;
                    event.params.put("config", jsonObject);
                    event.params.put("video_event", VideoEventType.midpoint);

                    // dispatch
                    proxy.execute(event);
                } else if (curProgress == 75) {
                    ComponentEvent event = new ComponentEvent();
                    event.name = "video_event";
                    JSONObject jsonObject = presenter.adConfig;
                    event.params.put("config", jsonObject);
                    event.params.put("video_event", VideoEventType.thirdQuartile);

                    // dispatch
                    proxy.execute(event);
                }
            }

            // Stored only after a send, so sequence only moves up here and seeking back does not
            // resend a quartile.
            presenter.sequence = curProgress;
        }
    }
}
