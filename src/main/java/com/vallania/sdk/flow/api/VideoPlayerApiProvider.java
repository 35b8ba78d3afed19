/*
 * Runs one player action against the view stored in the flow context. prepare_player builds a new
 * view, wires the listeners from params, attaches the view, stores it and starts playback.
 * video_mute and release act only when a view is stored. Every action, unknown ones included,
 * answers the callback with the view it holds: null when none was stored, and the destroyed view
 * after a release.
 */
package com.vallania.sdk.flow.api;

import android.view.ViewGroup;

import com.vallania.sdk.base.common.AppContextHolder;
import com.vallania.sdk.base.common.video.view.OnFirstFrameListener;
import com.vallania.sdk.base.common.video.view.OnPlayErrorListener;
import com.vallania.sdk.base.common.video.view.OnPlayProgressListener;
import com.vallania.sdk.base.common.video.view.OnPlayStateChangeListener;
import com.vallania.sdk.base.common.video.view.VideoPlayerView2;
import com.vallania.sdk.base.network.AdResponse;
import com.vallania.sdk.flow.context.FlowContext;
import com.vallania.sdk.mobileads.adflow.AdModel;

import java.util.Map;

/**
 * The shown ad's video: "prepare_player" puts a video view into the params' containerView and
 * plays the ad's media file with the params' listeners, "video_mute" sets its sound, "release"
 * lets it go. The view is kept in the flow context under "video_player_view".
 */
public final class VideoPlayerApiProvider implements ApiProvider {
    @Override
    public void execute(String action, Object param, AdModel adModel, FlowContext context, boolean sync, ApiResultCallback callback) {
        // The view is looked up first so that mute and release reach the view an earlier prepare
        // stored.
        VideoPlayerView2 view = context == null ? null : (VideoPlayerView2) context.get("video_player_view");
        switch (action) {
            case "prepare_player":
                // prepare_player needs a Map param and a non-null context.
                Map<?, ?> params = (Map<?, ?>) param;
                ViewGroup container = (ViewGroup) params.get("containerView");
                Object surfaceType = params.get("surfaceType");
                // Without a container, the view is built on the application context and is never
                // attached. surfaceType is 1 when it is missing or is not an Integer.
                view = new VideoPlayerView2(container == null ? AppContextHolder.getInstance().getContext() : container.getContext(),
                        surfaceType instanceof Integer ? (Integer) surfaceType : 1);
                view.progressListener = (OnPlayProgressListener) params.get("progressListener");
                view.stateListener = (OnPlayStateChangeListener) params.get("stateChangeListener");
                view.errorListener = (OnPlayErrorListener) params.get("errorListener");
                view.firstFrameListener = (OnFirstFrameListener) params.get("firstFrameListener");
                if (container != null) {
                    container.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                }
                // The view is stored before playback starts, so later mute and release calls can
                // find it.
                context.put("video_player_view", view);
                AdResponse ad = (AdResponse) context.get("show_ad");
                // The ad comes from "show_ad"; without one, play gets a null media file. Playback
                // starts muted only when params hold Boolean.TRUE under "isMute".
                view.play(ad == null ? null : ad.getMediaFile(), Boolean.TRUE.equals(params.get("isMute")));
                break;
            case "video_mute":
                if (view != null) view.setMute(Boolean.TRUE.equals(param));
                break;
            case "release":
                if (view != null) {
                    view.destroy();
                    // Removing the key turns later mute and release calls into no-ops until the
                    // next prepare.
                    context.remove("video_player_view");
                }
                break;
            default:
                break;
        }
        if (callback != null) callback.onResult(view);
    }
}
