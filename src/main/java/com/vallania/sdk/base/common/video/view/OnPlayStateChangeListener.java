package com.vallania.sdk.base.common.video.view;

import com.vallania.sdk.base.common.video.player.PlayState;

/**
 * Hears a video view's player change state.
 */
public interface OnPlayStateChangeListener {
    /**
     * The state comes straight from the player, COMPLETED included.
     */
    void onStateChanged(VideoPlayerView2 view, PlayState state);
}
