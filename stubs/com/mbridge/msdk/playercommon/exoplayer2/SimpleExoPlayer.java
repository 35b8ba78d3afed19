// Stand-in for Mintegral SDK's SimpleExoPlayer (only the members this tree calls).
package com.mbridge.msdk.playercommon.exoplayer2;

import java.util.ArrayList;
import java.util.List;

public class SimpleExoPlayer implements Player {
    private final List<Player.DefaultEventListener> listeners = new ArrayList<>();
    private final long duration;
    private final boolean playing;
    private float volume = 1f;

    public SimpleExoPlayer(long duration, boolean playing) {
        this.duration = duration;
        this.playing = playing;
    }

    public boolean isPlaying() {
        return playing;
    }

    public long getDuration() {
        return duration;
    }

    public float getVolume() {
        return volume;
    }

    public void setVolume(float volume) {
        this.volume = volume;
    }

    /**
     * Listeners are only stored here and never called, unlike ExoPlayer, which reports state
     * changes to them.
     */
    public void addListener(Player.DefaultEventListener listener) {
        listeners.add(listener);
    }
}
