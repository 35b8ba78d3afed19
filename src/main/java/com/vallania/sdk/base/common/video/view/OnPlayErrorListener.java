package com.vallania.sdk.base.common.video.view;

/**
 * Hears a video view fail; whatError 10 means nothing was rendered yet.
 */
public interface OnPlayErrorListener {
    /**
     * whatError is the player's error source, passed through unchanged.
     */
    boolean onError(VideoPlayerView2 view, int whatError, int extraError, String msg);
}
