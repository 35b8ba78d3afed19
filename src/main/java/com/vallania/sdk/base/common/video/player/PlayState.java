package com.vallania.sdk.base.common.video.player;

/**
 * Where a video player is in its life.
 */
public enum PlayState {
    /**
     * COMPLETED, FAILED and RELEASE are final for PlayStateMachine.move.
     */
    IDLE, STARTED, PAUSED, BUFFERING, COMPLETED, FAILED, RELEASE
}
