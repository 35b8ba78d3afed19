package com.vallania.sdk.base.common.video.view;

/**
 * Hears a video view's position move.
 */
public interface OnPlayProgressListener {
    /**
     * Times in milliseconds, passed on from the player's progress.
     */
    void onPlayProgressChanged(long currentMs, long totalMs);
}
