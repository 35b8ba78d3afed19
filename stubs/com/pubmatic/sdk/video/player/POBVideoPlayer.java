// Stand-in for PubMatic OpenWrap SDK's POBVideoPlayer (only the members this tree calls).
package com.pubmatic.sdk.video.player;

public interface POBVideoPlayer {
    enum VideoPlayerState {
        PLAYING
    }
}
