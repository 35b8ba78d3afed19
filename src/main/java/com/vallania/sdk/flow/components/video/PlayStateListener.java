/*
 * Routes player state changes to the presenter. Started, paused, release and completed each call
 * the matching presenter handler, buffering is reported through ActivityUtils, and any other state
 * is only logged.
 */
package com.vallania.sdk.flow.components.video;

import com.vallania.sdk.ads.banner.BannerLogFormatter;
import com.vallania.sdk.base.common.logging.VallaniaLog;
import com.vallania.sdk.base.common.video.player.PlayState;
import com.vallania.sdk.base.common.video.view.OnPlayStateChangeListener;
import com.vallania.sdk.base.common.video.view.VideoPlayerView2;
import com.vallania.sdk.utils.ActivityUtils;

public final class PlayStateListener implements OnPlayStateChangeListener {
    public final VideoPlayPresenter presenter;

    public PlayStateListener(VideoPlayPresenter presenter) {
        this.presenter = presenter;
    }


    @Override
    public final void onStateChanged(VideoPlayerView2 view, PlayState state) {
        // Exceptions from the handlers are logged here and never reach the player.
        try {
            // Stored first, so the handler called below works on the player that raised the
            // change.
            presenter.videoView = view;
            switch (state) {
                case STARTED:
                    presenter.handleVideoResume();
                    break;
                case PAUSED:
                    presenter.handleVideoPause();
                    break;
                case RELEASE:
                    presenter.handleVideoRelease();
                    break;
                case COMPLETED:
                    presenter.handleVideoComplete();
                    break;
                case BUFFERING:
                    ActivityUtils.reportBuffering(presenter.adContext);
                    break;
                default:
                    VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                            "    >> [VideoPlayPresenter] onStateChanged call back default!");
                    break;
            }
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                    BannerLogFormatter.format("    >> [VideoPlayPresenter] onStateChanged Failed: ", e));
        }
    }
}
