/*
 * Handles a playback error. It records the player, tracks an error event with the code, media URL,
 * message and watch time, calls the "trackVideoError" tracking API, and asks the executor to
 * release the player. It then stores the reward state in the context and ends one of two ways:
 * error kind 10 reports "onShowError" with a component error to the flow listener, and any other
 * kind calls the executor's onComplete.
 */
package com.vallania.sdk.flow.components.video;

import com.vallania.sdk.base.common.logging.VallaniaLog;
import com.vallania.sdk.base.common.video.view.OnPlayErrorListener;
import com.vallania.sdk.base.common.video.view.VideoPlayerView2;
import com.vallania.sdk.flow.AdEventListener;
import com.vallania.sdk.flow.api.TrackingApiProvider;
import com.vallania.sdk.flow.executor.ComponentCallback;
import com.vallania.sdk.flow.model.ComponentError;
import com.vallania.sdk.flow.model.ComponentEvent;
import com.vallania.sdk.track.TrackEventData;
import com.vallania.sdk.track.TrackManager;

import org.json.JSONObject;

/**
 * Listener bound to one presenter; each step reads or writes that presenter's shared state.
 */
public final class PlayErrorListener implements OnPlayErrorListener {
    public final VideoPlayPresenter presenter;

    public PlayErrorListener(VideoPlayPresenter presenter) {
        this.presenter = presenter;
    }

    /**
     * The extra argument, not whatError, is tracked as error_code. Exceptions anywhere are
     * swallowed, and the result is false on every path.
     */
    @Override
    public final boolean onError(VideoPlayerView2 videoPlayerView, int whatError, int extra, String msg) {
        try {
            presenter.videoView = videoPlayerView;
            TrackManager.getInstance().track(
                    new TrackEventData(presenter.adContext, "2000021")
                            .putData("error_code", extra)
                            .putData("video_url", presenter.adResponse.getMediaFile())
                            .putData("error_msg", msg)
                            .putExtra("watch_duration", presenter.watchDuration)
            );
            TrackingApiProvider.callApi("trackVideoError", presenter.adContext, null);
            // Release the player
            ComponentCallback proxy = presenter.eventExecutor;
            if (proxy != null) {
                ComponentEvent event = new ComponentEvent();
                event.name = "release_player";
                JSONObject jsonObject = presenter.adConfig;
                event.params.put("config", jsonObject);

                // dispatch
                proxy.execute(event);
            }
            if (presenter.adContext != null) {
                // Written before the branch, so the context holds the reward state as it stood
                // when playback failed.
                presenter.adContext.put("reward_available", presenter.rewardAvailable);
            }
            if (whatError == 10) {
                try {
                    if (presenter.adContext != null) {
                        AdEventListener flowListener = presenter.adContext.eventListener;
                        if (flowListener != null) {
                            flowListener.notifyEvent("onShowError", ComponentError.create(30107));
                        }
                    }
                } catch (Exception e) {
                    VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                            "    >> [BannerVideoContainer] destroy Failed: " + e);
                }
            } else {
                proxy = presenter.eventExecutor;
                if (proxy != null) {
                    proxy.onComplete();
                }
            }
        } catch (Exception e) {
            //nothing to do
        }
        return false;
    }
}
