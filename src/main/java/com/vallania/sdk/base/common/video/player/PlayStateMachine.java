/*
 * Tracks a player's PlayState and reports each change to one listener. The event methods funnel
 * through move, except reset and onRelease, which set the state themselves and skip move's guard.
 */
package com.vallania.sdk.base.common.video.player;

/**
 * A player's state: each step moves it on and tells the state listener of each change. A finished
 * player (completed, failed or released) only leaves that state through reset or release.
 */
public final class PlayStateMachine {
    private final IVideoPlayer player;
    /**
     * Volatile so getState on another thread sees the latest value.
     */
    private volatile PlayState state = PlayState.IDLE;
    private IVideoPlayer.OnPlayerStateChangeListener listener;

    public PlayStateMachine(IVideoPlayer player) {
        this.player = player;
    }

    public PlayState getState() {
        return state;
    }

    public void setOnStateChangeListener(IVideoPlayer.OnPlayerStateChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Sets IDLE without notifying the listener; with onRelease it is the only way out of COMPLETED
     * or FAILED.
     */
    public void reset() {
        state = PlayState.IDLE;
    }

    /**
     * Preparing and buffering both map to BUFFERING; a second call while already buffering reports
     * nothing, since move skips unchanged states.
     */
    public void onPrepare() {
        move(PlayState.BUFFERING);
    }

    public void onBuffering() {
        move(PlayState.BUFFERING);
    }

    public void onStarted() {
        move(PlayState.STARTED);
    }

    public void onPaused() {
        // Only a started player can pause; a pause while IDLE or BUFFERING is ignored.
        if (state == PlayState.STARTED) move(PlayState.PAUSED);
    }

    public void onCompleted() {
        move(PlayState.COMPLETED);
    }

    public void onFailed() {
        move(PlayState.FAILED);
    }

    public void onRelease() {
        // Release is reported once, and it bypasses the terminal check so a completed or failed
        // player can still be released.
        if (state != PlayState.RELEASE) {
            state = PlayState.RELEASE;
            if (listener != null) listener.onStateChanged(player, PlayState.RELEASE);
        }
    }

    void move(PlayState next) {
        // Example: after onCompleted, a later onStarted leaves the state COMPLETED and calls no
        // listener.
        if (state == next || state == PlayState.COMPLETED || state == PlayState.FAILED || state == PlayState.RELEASE) {
            return;
        }
        state = next;
        if (listener != null) listener.onStateChanged(player, next);
    }
}
