/*
 * Wraps a VideoPlayerImpl in a FrameLayout: the constructor builds the render surface, fills the
 * frame with it, and bridges each player callback to the matching view listener with this view as
 * the source. Callers set the public listener fields, call play, and call destroy when done.
 */
package com.vallania.sdk.base.common.video.view;

import android.content.Context;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;

import com.vallania.sdk.base.common.video.player.PlayState;
import com.vallania.sdk.video.player.VideoPlayerImpl;

/**
 * A view that plays an ad's video: a TextureView (surface type 0, for banners) or SurfaceView (1) driven by a
 * VideoPlayerImpl, whose events it hands to the view listeners.
 */
public final class VideoPlayerView2 extends FrameLayout {
    public final VideoPlayerImpl player;
    public final View rootView;
    public volatile boolean completed;
    public OnPlayStateChangeListener stateListener;
    public OnPlayProgressListener progressListener;
    public OnPlayErrorListener errorListener;
    public OnFirstFrameListener firstFrameListener;

    public VideoPlayerView2(Context context, int surfaceType) {
        super(context);
        // Any surfaceType other than 0 gives a SurfaceView.
        rootView = surfaceType == 0 ? new TextureView(context) : new SurfaceView(context);
        addView(rootView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        player = new VideoPlayerImpl(context);
        // Listener fields are read when each event arrives, so listeners set after construction
        // still get events, and a null field drops the event.
        player.setOnPlayerStateChangeListener((p, state) -> {
            // Once true, completed stays true; nothing in this view sets it back.
            if (state == PlayState.COMPLETED) completed = true;
            if (stateListener != null) stateListener.onStateChanged(this, state);
        });
        player.setOnProgressListener((p, position, duration) -> {
            if (progressListener != null) progressListener.onPlayProgressChanged(position, duration);
        });
        player.setOnErrorListener((p, source, code, msg) -> {
            // The view listener's boolean answer is not used here.
            if (errorListener != null) errorListener.onError(this, source, code, msg);
        });
        player.setOnFirstFrameListener(p -> {
            if (firstFrameListener != null) firstFrameListener.onFirstFrame(this);
        });
    }

    /** Prepares the video of the URL (played from the cache) and starts it once ready. */
    public void play(String url, boolean mute) {
        // Mute becomes volume 0 on the player, otherwise volume 1.
        setMute(mute);
        player.prepare(url, rootView);
        player.start();
    }

    public void setMute(boolean mute) {
        player.setVolume(mute ? 0f : 1f);
    }

    public long getDuration() {
        return player.getDuration();
    }

    /**
     * Only the player is released; the surface stays in this frame and the listener fields stay
     * set.
     */
    public void destroy() {
        player.release();
    }
}
