package com.vallania.sdk.base.common.video.view;

/**
 * Hears a video view show its first frame.
 */
public interface OnFirstFrameListener {
    /**
     * Gets the VideoPlayerView2 whose player drew its first frame.
     */
    void onFirstFrame(VideoPlayerView2 view);
}
