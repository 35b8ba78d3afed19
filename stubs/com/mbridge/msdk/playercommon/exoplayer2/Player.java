// Stand-in for Mintegral SDK's Player (only the members this tree calls).
package com.mbridge.msdk.playercommon.exoplayer2;

public interface Player {
    int STATE_READY = 3;

    abstract class DefaultEventListener {
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        }
    }
}
