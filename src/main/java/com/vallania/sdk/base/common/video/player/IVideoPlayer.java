/*
 * Defines a video player: prepare a URL against a rendering view, control playback and volume, and
 * register a listener for each event kind (buffering, errors, first frame, state, progress and
 * video size).
 */
package com.vallania.sdk.base.common.video.player;

import android.view.View;

/**
 * A video player: it plays one cached video file into a SurfaceView or TextureView and tells its
 * listeners what happens.
 */
public interface IVideoPlayer {
    long getCurrentPosition();

    long getDuration();

    boolean isPlaying();

    void pause();

    /**
     * The view is where frames are drawn; VideoPlayerView2 passes its TextureView or SurfaceView
     * and calls start right after this.
     */
    void prepare(String videoUrl, View view);

    void release();

    void seekTo(long milliseconds);

    void setOnBufferingListener(OnBufferingListener listener);

    void setOnErrorListener(OnErrorListener listener);

    void setOnFirstFrameListener(OnFirstFrameListener listener);

    void setOnPlayerStateChangeListener(OnPlayerStateChangeListener listener);

    void setOnProgressListener(OnProgressListener listener);

    void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener);

    /**
     * VideoPlayerView2 passes 0 to mute and 1 for full volume.
     */
    void setVolume(float volume);

    void start();

    interface OnBufferingListener {
        void onBufferingUpdate(IVideoPlayer player, int percent);
    }

    interface OnErrorListener {
        /**
         * VideoPlayerView2 hands source and errorCode on unchanged as whatError and extraError.
         */
        void onError(IVideoPlayer player, int source, int errorCode, String errorMsg);
    }

    interface OnFirstFrameListener {
        void onFirstFrame(IVideoPlayer player);
    }

    interface OnPlayerStateChangeListener {
        void onStateChanged(IVideoPlayer player, PlayState state);
    }

    interface OnProgressListener {
        void onProgressChanged(IVideoPlayer player, long position, long duration);
    }

    interface OnVideoSizeChangedListener {
        void onVideoSizeChanged(IVideoPlayer player, int width, int height);
    }
}
