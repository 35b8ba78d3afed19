// Stand-in for PubMatic OpenWrap SDK's POBVideoPlayerView (only the members this tree calls).
package com.pubmatic.sdk.video.player;

import android.content.Context;
import android.widget.FrameLayout;

public class POBVideoPlayerView extends FrameLayout implements POBVideoPlayer {
    private final POBVideoPlayer.VideoPlayerState playerState;
    private final long mediaDuration;
    private POBVideoPlayerListener listener;
    private boolean muted;
    private boolean stopped;

    public POBVideoPlayerView(Context context, POBVideoPlayer.VideoPlayerState playerState, long mediaDuration) {
        super(context);
        this.playerState = playerState;
        this.mediaDuration = mediaDuration;
    }

    public POBVideoPlayer.VideoPlayerState getPlayerState() {
        return playerState;
    }

    public long getMediaDuration() {
        return mediaDuration;
    }

    public void setListener(POBVideoPlayerListener listener) {
        this.listener = listener;
    }

    public boolean isMute() {
        return muted;
    }

    /**
     * This only sets the flag, while PubMatic's player also mutes the playing video.
     */
    public void mute() {
        muted = true;
    }

    /**
     * This only records the call, while PubMatic's player also stops playback.
     */
    public void stop() {
        stopped = true;
    }

    public interface POBVideoPlayerListener {
        void onReadyToPlay(POBVideoPlayerView view);

        void onStart();

        void onPause();

        void onResume();

        void onMute(boolean muted);

        void onBufferUpdate(int percent);

        void onProgressUpdate(int seconds);

        void onCompletion();

        void onClick();

        void onFailure(int errorCode, String errorMessage);
    }
}
